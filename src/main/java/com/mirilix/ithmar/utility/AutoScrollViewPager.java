/*
 * Advances its pages on a timer by posting a Runnable that reposts itself on the view's message
 * queue. startAutoScroll begins or restarts the cycle, and stopAutoScroll ends it.
 */
package com.mirilix.ithmar.utility;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A pager that moves on to the next page by itself, from the last page back to the first.
 */
public class AutoScrollViewPager extends ViewPager {

    private int interval;

    private final Runnable scroller = new Runnable() {
        @Override
        public void run() {
            // With 3 pages and page 2 showing, (2 + 1) % 3 gives 0, so the pager wraps to the
            // first page. With no adapter or no pages, the runnable only reschedules itself.
            if (getAdapter() != null && getAdapter().getCount() > 0)
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll(int interval) {
        this.interval = interval;
        // Removing any pending run first keeps a second start from running two timers at once.
        removeCallbacks(scroller);
        postDelayed(scroller, interval);
    }

    public void stopAutoScroll() {
        removeCallbacks(scroller);
    }
}
