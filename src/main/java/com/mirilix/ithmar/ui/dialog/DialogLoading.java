/*
 * A loading dialog with no title and a transparent background that only code can close.
 */
package com.mirilix.ithmar.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.mirilix.ithmar.R;

/**
 * A spinner shown while a request runs; it can't be cancelled.
 */
public class DialogLoading extends Dialog {

    public DialogLoading(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android throws if a window feature is
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_loading);
        // Back presses and outside touches do not close the dialog, so every caller has to dismiss
        // it on each callback path.
        setCancelable(false);
    }
}
