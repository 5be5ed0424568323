package com.mirilix.ithmar.utility;

import android.app.Application;

/**
 * Holds the customer token and whether a customer is logged in, for every screen.
 */
public class MyApp extends Application {

    /**
     * Empty, not null, until a login sets it, and held in memory only, so it is gone after a
     * restart.
     */
    private String token = "";
    private boolean isLogin;

    @Override
    public void onCreate() {
        super.onCreate();
        // A login stored by an earlier run counts until a fresh token is fetched with it.
        isLogin = new PrefManager().getIsLogedin(this);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
