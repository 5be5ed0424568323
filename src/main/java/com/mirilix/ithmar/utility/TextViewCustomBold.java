/*
 * Forces bold on top of TextViewCustom: each constructor first lets the parent apply any layout
 * attributes, then re-sets the current typeface with Typeface.BOLD, keeping its font family while
 * overriding any style set in XML.
 */
package com.mirilix.ithmar.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * The app's text view in bold.
 */
public class TextViewCustomBold extends TextViewCustom {

    public TextViewCustomBold(Context context) {
        super(context);
        setTypeface(getTypeface(), Typeface.BOLD);
    }

    public TextViewCustomBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getTypeface(), Typeface.BOLD);
    }

    public TextViewCustomBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
