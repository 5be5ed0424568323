/*
 * Extends AppCompatEditText with pass-through constructors only, so it behaves like the base
 * class.
 */
package com.mirilix.ithmar.utility;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The app's edit text.
 */
public class EditTextCustom extends AppCompatEditText {

    public EditTextCustom(Context context) {
        super(context);
    }

    /**
     * This two-argument form is the one the layout inflater calls to apply XML attributes.
     */
    public EditTextCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
