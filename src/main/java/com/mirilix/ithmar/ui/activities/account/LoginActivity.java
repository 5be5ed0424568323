/*
 * Checks that the fields are filled in, then sends one of two requests through the shared Retrofit
 * client: a token request built from the email and password, or a password reset request built
 * from the email alone. A loading dialog covers each request and is dismissed in every callback. A
 * login answered with 200 stores the token in MyApp, saves the login through MyHelper and opens
 * MainActivity.
 */
package com.mirilix.ithmar.ui.activities.account;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mirilix.ithmar.R;
import com.mirilix.ithmar.model.request.ReqCustomerToken;
import com.mirilix.ithmar.model.request.ReqRestPassword;
import com.mirilix.ithmar.serviceHelper.ApiClient;
import com.mirilix.ithmar.serviceHelper.ApiInterface;
import com.mirilix.ithmar.ui.activities.MainActivity;
import com.mirilix.ithmar.ui.dialog.DialogLoading;
import com.mirilix.ithmar.ui.dialog.DialogWarning;
import com.mirilix.ithmar.utility.Constants;
import com.mirilix.ithmar.utility.EditTextCustom;
import com.mirilix.ithmar.utility.MyApp;
import com.mirilix.ithmar.utility.MyHelper;
import com.mirilix.ithmar.utility.TextViewCustom;
import com.mirilix.ithmar.utility.animations.ShakeAnimations;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Login screen: gets a customer token for the email and password, or asks the server to mail a
 * password reset.
 */
public class LoginActivity extends AppCompatActivity {

    @BindView(R.id.et_login_username)
    EditTextCustom mUsername;
    @BindView(R.id.tv_login_password)
    EditTextCustom mPassword;
    @BindView(R.id.tv_login_forgot_password)
    TextViewCustom mForgotPassword;
    @BindView(R.id.tv_login_login)
    TextViewCustom mLogin;
    @BindView(R.id.img_login_back)
    ImageView mBack;

    MyApp myApp;
    DialogLoading dialogLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MyHelper.setLocale(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        // The application context is cast to MyApp, so this throws ClassCastException if the app's
        // Application class is anything else.
        myApp = (MyApp) getApplicationContext();
        dialogLoading = new DialogLoading(this);
    }

    @OnClick(R.id.tv_login_login)
    void tv_login_login() {
        // Only emptiness is checked. The first empty field gets the error and the shake, and no
        // request is sent.
        if (mUsername.getText().toString().isEmpty()) {
            ErrorOccurredOnSubmit(mUsername, R.string.lbl_error_email);
        } else if (mPassword.getText().toString().isEmpty()) {
            ErrorOccurredOnSubmit(mPassword, R.string.lbl_error_password);
        } else {
            login();
        }
    }

    @OnClick(R.id.tv_login_forgot_password)
    void tv_login_forgot_password() {
        // The reset needs only the email, so the password field is not checked here.
        if (mUsername.getText().toString().isEmpty()) {
            ErrorOccurredOnSubmit(mUsername, R.string.lbl_error_email);
        } else {
            resetPassword();
        }
    }

    @OnClick(R.id.img_login_back)
    void img_login_back() {
        onBackPressed();
    }

    private void login() {
        dialogLoading.show();
        // Declared final so the callback can pass the same credentials to SaveLogin once the token
        // arrives.
        final ReqCustomerToken reqCustomerToken = new ReqCustomerToken();
        reqCustomerToken.setCustomer(mUsername.getText().toString());
        reqCustomerToken.setPassword(mPassword.getText().toString());
        // Retrofit runs the call off the main thread and delivers its callbacks on the Android
        // main thread, so the callbacks can touch views and dialogs.
        ApiClient.getClient().create(ApiInterface.class).CustomerToken(reqCustomerToken, Constants.CONTENT_TYPE).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                Log.d("onResponse", "" + response.code());
                dialogLoading.dismiss();
                // Only status 200 counts as success. Any other status shows the login error
                // dialog.
                if (response.code() == 200) {
                    // The response body is the token string itself, which is kept in memory in
                    // MyApp.
                    myApp.setToken(response.body());
                    new MyHelper().SaveLogin(LoginActivity.this, reqCustomerToken, myApp);
                    new MyHelper().callActivity(LoginActivity.this, MainActivity.class);
                } else {
                    new DialogWarning(LoginActivity.this, getString(R.string.lbl_error_login)).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, Throwable t) {
                // A network or parsing failure only logs the problem and closes the spinner; no
                // dialog is shown.
                Log.d("onFailure", "" + t.getMessage());
                dialogLoading.dismiss();
            }
        });
    }

    private void resetPassword() {
        dialogLoading.show();
        ReqRestPassword reqRestPassword = new ReqRestPassword();
        reqRestPassword.setEmail(mUsername.getText().toString());
        // The template name and website id 1 are fixed values sent with every reset request.
        reqRestPassword.setTemplate("email_reset");
        reqRestPassword.setWebsiteId(1);
        // Unlike login, this call passes a bearer value built from Constants.BEARER and a fixed
        // string, not the customer token held in MyApp.
        ApiClient.getClient().create(ApiInterface.class).ResetPassword(Constants.CONTENT_TYPE, Constants.BEARER + "YOUR_API_TOKEN", reqRestPassword).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                Log.d("onResponse", "" + response.code());
                dialogLoading.dismiss();
                // Status 200 shows the reset-sent message, and every other status shows the
                // generic error.
                new DialogWarning(LoginActivity.this, getString(response.code() == 200 ? R.string.msg_reset_password_sent : R.string.lbl_error)).show();
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, Throwable t) {
                Log.d("onFailure", "" + t.getMessage());
                dialogLoading.dismiss();
            }
        });
    }

    /**
     * Puts the error text from the given string resource on the field and runs a 700 ms shake on
     * it.
     */
    private void ErrorOccurredOnSubmit(EditTextCustom editText, int string) {
        editText.setError(getString(string));
        ShakeAnimations.create().with(editText)
                .setDuration(700)
                .setRepeatMode(RotateAnimation.RESTART)
                .setRepeatCount(0)
                .start();
    }
}
