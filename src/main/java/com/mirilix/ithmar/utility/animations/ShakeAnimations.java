/*
 * Builds a sideways shake: with() and the setters store the view and timing and return this for
 * chaining, and start() copies them into a new ObjectAnimator; with() must come before start().
 */
package com.mirilix.ithmar.utility.animations;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Shakes a view sideways, e.g. a field whose input was refused.
 */
public class ShakeAnimations {

    private View view;
    private long duration;
    private int repeatMode;
    private int repeatCount;

    public static ShakeAnimations create() {
        return new ShakeAnimations();
    }

    public ShakeAnimations with(View view) {
        this.view = view;
        return this;
    }

    public ShakeAnimations setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public ShakeAnimations setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    public ShakeAnimations setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
        return this;
    }

    public void start() {
        // Keyframes of translationX in pixels, spread evenly over the duration: swings of 25, 15
        // and 6 either side, ending at 0 so the view rests where it began.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
        animator.setDuration(duration);
        animator.setRepeatMode(repeatMode);
        animator.setRepeatCount(repeatCount);
        animator.start();
    }
}
