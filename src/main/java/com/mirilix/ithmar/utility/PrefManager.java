/*
 * Keeps the login flag, saved credentials, created customer and app language in one private
 * SharedPreferences file. Each method reopens the file through getPref, so an instance holds no
 * state and callers just create one with new PrefManager(). Setters use apply(), which changes the
 * in-memory values at once and writes to disk in the background, so a getter called right after
 * sees the new value.
 */
package com.mirilix.ithmar.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirilix.ithmar.model.request.ReqCustomerToken;
import com.mirilix.ithmar.model.response.CreateAccount;

/**
 * Stored settings: the login flag and credentials, the created customer and the app language.
 */
public class PrefManager {

    /**
     * Renaming the file or any key string below leaves values already saved on a device unread.
     */
    private static final String PREF_NAME = "ithmar";
    private static final String IS_LOGEDIN = "is_logedin";
    private static final String IS_FROM_SOCIAL = "is_from_social";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String USER_ID = "user_id";
    private static final String USER_EMAIL = "user_email";
    private static final String USER_FIRSTNAME = "user_firstname";
    private static final String APP_LANGUAGE = "app_language";

    private SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean getIsLogedin(Context context) {
        return getPref(context).getBoolean(IS_LOGEDIN, false);
    }

    public void setIsLogedin(Context context, boolean isLogedin) {
        getPref(context).edit().putBoolean(IS_LOGEDIN, isLogedin).apply();
    }

    public boolean getIsFromSocial(Context context) {
        return getPref(context).getBoolean(IS_FROM_SOCIAL, false);
    }

    public ReqCustomerToken getUsernameAndPasswordLOGIN(Context context) {
        ReqCustomerToken reqCustomerToken = new ReqCustomerToken();
        // Missing keys come back as empty strings, never null, so a fresh install yields an empty
        // customer and password.
        reqCustomerToken.setCustomer(getPref(context).getString(USERNAME, ""));
        reqCustomerToken.setPassword(getPref(context).getString(PASSWORD, ""));
        return reqCustomerToken;
    }

    public void setUsernameAndPasswordLOGIN(Context context, ReqCustomerToken reqCustomerToken) {
        // Both fields go in one edit, so they are saved together.
        getPref(context).edit()
                .putString(USERNAME, reqCustomerToken.getCustomer())
                .putString(PASSWORD, reqCustomerToken.getPassword())
                .apply();
    }

    public void setUser(Context context, CreateAccount createAccount) {
        getPref(context).edit()
                .putInt(USER_ID, createAccount.getId())
                .putString(USER_EMAIL, createAccount.getEmail())
                .putString(USER_FIRSTNAME, createAccount.getFirstname())
                .apply();
    }

    public String getAppLanguage(Context context) {
        // English until setAppLanguage runs; MyHelper.setLocale builds the app locale from this
        // value.
        return getPref(context).getString(APP_LANGUAGE, Constants.EN);
    }

    public void setAppLanguage(Context context, String language) {
        getPref(context).edit().putString(APP_LANGUAGE, language).apply();
    }
}
