/*
 * Collects email, username, password and confirmation, checks them in a fixed order, and then
 * sends a create-account request. A 200 saves the returned user, marks the user as logged in in
 * preferences, and then asks for a token with the typed email and password. A 200 on that second
 * call stores the token, saves the login and opens MainActivity. Error bodies from registration
 * are matched against known texts to choose a warning message. The loading dialog stays up across
 * both calls and is dismissed on every error or failure path.
 */
package com.mirilix.ithmar.ui.activities.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.mirilix.ithmar.R;
import com.mirilix.ithmar.model.request.ReqCreateAccount;
import com.mirilix.ithmar.model.request.ReqCustomer;
import com.mirilix.ithmar.model.request.ReqCustomerToken;
import com.mirilix.ithmar.model.response.CreateAccount;
import com.mirilix.ithmar.serviceHelper.ApiClient;
import com.mirilix.ithmar.serviceHelper.ApiInterface;
import com.mirilix.ithmar.ui.activities.MainActivity;
import com.mirilix.ithmar.ui.dialog.DialogLoading;
import com.mirilix.ithmar.ui.dialog.DialogWarning;
import com.mirilix.ithmar.utility.Constants;
import com.mirilix.ithmar.utility.EditTextCustom;
import com.mirilix.ithmar.utility.MyApp;
import com.mirilix.ithmar.utility.MyHelper;
import com.mirilix.ithmar.utility.PrefManager;
import com.mirilix.ithmar.utility.TextViewCustomBold;
import com.mirilix.ithmar.utility.animations.ShakeAnimations;

import retrofit2.Call;
import retrofit2.Response;

public class CreateAccountActivity extends AppCompatActivity implements View.OnClickListener {

    EditTextCustom mEmail, mUserName, mPass, mConfirmPass;
    ImageView mBackIV;
    MyApp myApp;
    DialogLoading dialogLoading;
    ReqCustomerToken reqCustomerToken;
    DialogWarning dialogWarning;
    /**
     * Holds the last registration error body, so the checks below test one read of it.
     */
    String tempString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        initControls();
        hideSoftKeyboard();
    }

    private void initControls() {
        TextViewCustomBold mCreateAccount = findViewById(R.id.tv_create_account_create_account);
        mEmail = findViewById(R.id.tv_create_account_email);
        mUserName = findViewById(R.id.tv_create_account_username);
        mPass = findViewById(R.id.tv_create_account_password);
        mConfirmPass = findViewById(R.id.tv_create_account_confirm_pass);
        mBackIV = findViewById(R.id.img_create_account_back);
        mCreateAccount.setOnClickListener(this);
        mBackIV.setOnClickListener(this);
        mEmail.setOnClickListener(this);
        mUserName.setOnClickListener(this);
        mPass.setOnClickListener(this);
        mConfirmPass.setOnClickListener(this);
        dialogLoading = new DialogLoading(this);
        myApp = (MyApp) getApplicationContext();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_create_account_create_account:
                if (validator()) {
                    submitCreateAccount();
                    // enqueue returns at once and Retrofit delivers the callback on the main
                    // thread later, so showing the dialog after the call still happens before any
                    // result arrives.
                    dialogLoading.show();
                }
                break;
            case R.id.img_create_account_back:
                hideSoftKeyboard();
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void submitCreateAccount() {

        ApiInterface service = ApiClient.getClient().create(ApiInterface.class);
        ReqCustomer reqCustomer = new ReqCustomer();
        reqCustomer.setEmail(mEmail.getText().toString());
        reqCustomer.setFirstname(mUserName.getText().toString());
        ReqCreateAccount reqCreateAccount = new ReqCreateAccount();
        reqCreateAccount.setPassword(mPass.getText().toString() + "");
        reqCreateAccount.setCustomer(reqCustomer);

        service.CreateAccount(reqCreateAccount, Constants.CONTENT_TYPE).enqueue(new retrofit2.Callback<CreateAccount>() {
            @Override
            public void onResponse(@NonNull Call<CreateAccount> call, @NonNull Response<CreateAccount> response) {
                Log.d("onResponse", "" + response.code());

                // The loading dialog is not dismissed on success because getToken keeps it showing
                // until the token call ends.
                if (response.code() == 200) {
                    CreateAccount createAccount = response.body();
                    new PrefManager().setUser(CreateAccountActivity.this, createAccount);
                    new PrefManager().setIsLogedin(CreateAccountActivity.this, true);
                    getToken();
                } else {

                    try {
                        // The body's text is read once: it holds the server's message.
                        tempString = response.errorBody() != null ? response.errorBody().string() : "";
                        // "password" is tested first, so a body mentioning both a password and an
                        // existing email gets the password message.
                        if (tempString.contains("password")) {
                            DialogWarning dialogWarning = new DialogWarning(CreateAccountActivity.this, getString(R.string.lbl_error_password_must));
                            dialogWarning.show();
                        } else if (tempString.contains("email already exists")) {

                            dialogWarning = new DialogWarning(CreateAccountActivity.this, getString(R.string.lbl_error_registration));
                            dialogWarning.show();
                        } else {
                            // Unrecognized errors show the server's raw text, or a generic message
                            // if the body was empty.
                            new DialogWarning(CreateAccountActivity.this, !tempString.isEmpty() ? tempString : getString(R.string.lbl_error)).show();
                        }
                    } catch (Exception e) {
                        new DialogWarning(CreateAccountActivity.this, getString(R.string.lbl_error)).show();
                        e.printStackTrace();
                    }
                    dialogLoading.dismiss();
                }
            }

            @Override
            public void onFailure(@NonNull Call<CreateAccount> call, Throwable t) {
                Log.d("onFailure", "" + t.getMessage());
                dialogLoading.dismiss();
            }
        });
    }


    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
    }


    /**
     * Stops at the first invalid field, marks only that field, and returns true only when every
     * check passes.
     */
    public boolean validator() {
        if (mEmail.getText().toString().isEmpty()) {
            ErrorOccurredOnSubmit(mEmail, R.string.lbl_error_email);
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mEmail.getText()).matches()) {
            ErrorOccurredOnSubmit(mEmail, R.string.lbl_error_email);
            return false;
        } else if (mUserName.getText().toString().isEmpty() || mUserName.getText().toString().length() < 3) {
            ErrorOccurredOnSubmit(mUserName, R.string.lbl_error_username);
            return false;
        } else if (mPass.getText().toString().isEmpty()) {
            ErrorOccurredOnSubmit(mPass, R.string.lbl_error_password);
            return false;
        } else if (!mPass.getText().toString().matches("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=\\S+$).{8,}$")) {
            ErrorOccurredOnSubmit(mPass, R.string.lbl_error_password_must);
            return false;
        } else if (mConfirmPass.getText().toString().isEmpty()) {
            ErrorOccurredOnSubmit(mConfirmPass, R.string.lbl_error_password_not_match);
            return false;
        } else if (!mConfirmPass.getText().toString().equals(mPass.getText().toString())) {
            ErrorOccurredOnSubmit(mConfirmPass, R.string.lbl_error_password_not_match);
            return false;
        }
        return true;
    }

    public static boolean isTextContainUpperCase(String text) {
        return text.equals(text.toUpperCase());
    }

    public static boolean isTextContainLowerCase(String text) {
        return text.equals(text.toLowerCase());
    }

    /**
     * Takes the saved credential object and overwrites its customer and password with the typed
     * values, so the token request uses what was just registered.
     */
    private void getToken() {
        dialogLoading.show();
        ApiInterface service = ApiClient.getClient().create(ApiInterface.class);
        reqCustomerToken = new PrefManager().getUsernameAndPasswordLOGIN(this);
        // Kept in a field because the response callback passes this same object to SaveLogin.
        reqCustomerToken.setCustomer(mEmail.getText().toString());
        reqCustomerToken.setPassword(mPass.getText().toString());
        service.CustomerToken(reqCustomerToken, Constants.CONTENT_TYPE).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                Log.d("onResponse", "" + response.code());
                // Only a 200 carries the token; any other answer shows an error and stays here.
                if (response.code() == 200) {
                    myApp.setToken("" + response.body());
                    MyHelper myHelper = new MyHelper();
                    myHelper.SaveLogin(CreateAccountActivity.this, reqCustomerToken, myApp);
                    new MyHelper().callActivity(CreateAccountActivity.this, MainActivity.class);
                } else {
                    new DialogWarning(CreateAccountActivity.this, getString(R.string.lbl_error)).show();
                }
                dialogLoading.dismiss();
            }

            @Override
            public void onFailure(@NonNull Call<String> call, Throwable t) {
                // A network failure closes the dialog without any warning, leaving the user on
                // this screen.
                Log.d("onFailure", "" + t.getMessage());
                dialogLoading.dismiss();
            }
        });
    }

    /**
     * Puts the error text on the field and shakes it once for 700 ms, since a repeat count of 0
     * means the animation does not repeat.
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
