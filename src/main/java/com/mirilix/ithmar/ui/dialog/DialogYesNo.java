/*
 * Confirmation dialog with a message and two buttons. Both buttons dismiss it, and the confirm
 * button also finishes the host activity when the type passed in is -1. An outside touch cancels
 * it as well.
 */
package com.mirilix.ithmar.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.mirilix.ithmar.R;
import com.mirilix.ithmar.utility.TextViewCustom;

public class DialogYesNo extends Dialog {
    private String errString = "";
    /**
     * Optional button labels; while empty, the texts defined in the layout stay.
     */
    private String yes_btn = "";
    private String no_btn = "";
    private int type = 0;
    AppCompatActivity activity;

    public DialogYesNo(AppCompatActivity activity, String s, int type) {
        super(activity);
        this.errString = s;
        this.type = type;
        this.activity = activity;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_yes_no);
        setCanceledOnTouchOutside(true);

        TextViewCustom txt_warning     = findViewById(R.id.txt_warning_yes_no);
        txt_warning.setText(errString);

        TextViewCustom dialog_yes_no_btn_ok     = findViewById(R.id.dialog_yes_no_btn_ok);
        TextViewCustom dialog_yes_no_btn_cancel = findViewById(R.id.dialog_yes_no_btn_cancel);

        // An empty label keeps the button's text from the layout.
        if (!yes_btn.isEmpty())
            dialog_yes_no_btn_ok.setText(yes_btn);

        if (!no_btn.isEmpty())
            dialog_yes_no_btn_cancel.setText(no_btn);

        dialog_yes_no_btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Only type -1 finishes the activity; type 0, for example, just closes the dialog.
                if (type == -1)
                    activity.finish();
            }
        });

        dialog_yes_no_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
