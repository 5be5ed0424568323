package com.mirilix.ithmar.utility;

/**
 * Values shared by the requests and dialogs.
 */
public class Constants {
    public static final String CONTENT_TYPE = "application/json";
    /**
     * The trailing space separates the scheme from the token appended right after it.
     */
    public static final String BEARER = "Bearer ";
    public static final String EN = "en";
    public static final String AR = "ar";
    /**
     * Dialog type of the "please log in" warning; 7001 is the type that returns home.
     */
    public static final int NOT_USER = 7002;
}
