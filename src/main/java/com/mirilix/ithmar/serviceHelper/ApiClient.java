package com.mirilix.ithmar.serviceHelper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the one Retrofit client of the app. The server's address is the system property
 * ithmar.base_url, so it can point at another host; the shop's own host is the default.
 */
public class ApiClient {

    /**
     * Built on the first call and reused after that; the property is read only then.
     */
    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        if (retrofit == null) {
            // Retrofit rejects a base URL whose path lacks a trailing slash.
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("ithmar.base_url", "http://shop.example/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
