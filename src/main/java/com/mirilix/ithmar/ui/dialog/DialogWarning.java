/*
 * Message dialog with a single OK button. The constructor in use sets the text, an optional type
 * code and whether an outside touch cancels the dialog, and onCreate builds the view from them. OK
 * always dismisses the dialog; for type 7001 it then passes a new HomeFragment to
 * FragmentHelper.fragmentRemoveAllThenReplace.
 */
package com.mirilix.ithmar.ui.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.mirilix.ithmar.R;
import com.mirilix.ithmar.ui.fragments.HomeFragment;
import com.mirilix.ithmar.utility.Constants;
import com.mirilix.ithmar.utility.FragmentHelper;
import com.mirilix.ithmar.utility.TextViewCustom;

public class DialogWarning extends Dialog {
    private String errString = "";
    private TextViewCustom txtTitle;
    private TextViewCustom yes_button;
    /**
     * Defaults to -1, so a dialog built with the two-argument constructor only closes on OK.
     */
    private int type = -1;
    /**
     * Governs only closing by an outside touch; setCancelable is never called, so the back key
     * still cancels.
     */
    boolean cancelable = true;

    AppCompatActivity activity;


    public DialogWarning(AppCompatActivity activity, String s) {
        super(activity);
        this.activity = activity;
        this.errString = s;
    }


    public DialogWarning(AppCompatActivity activity, String s, int type) {
        super(activity);
        this.activity = activity;
        this.errString = s;
        this.type = type;

    }

    public DialogWarning(AppCompatActivity activity, String s, int type, boolean cancelable) {
        super(activity);
        this.activity = activity;
        this.errString = s;
        this.type = type;
        this.cancelable = cancelable;

    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_warning);
        setCanceledOnTouchOutside(cancelable);


        yes_button = findViewById(R.id.btnokWarning);
        txtTitle = findViewById(R.id.txt_warning);

        txtTitle.setText(errString);

        yes_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before any fragment change takes place.
                dismiss();

                // Only 7001 leads to navigation; every other value just leaves the dialog closed.
                if (type == 7001) {
                    new FragmentHelper().fragmentRemoveAllThenReplace(activity, new HomeFragment());
                } else if (type == Constants.NOT_USER) {
                }
            }
        });
    }
}
