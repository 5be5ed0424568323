package com.mirilix.ithmar;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mirilix.ithmar.model.request.ReqCustomerToken;
import com.mirilix.ithmar.serviceHelper.ApiClient;
import com.mirilix.ithmar.utility.MyApp;
import com.mirilix.ithmar.utility.PrefManager;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import shopstub.ShopServer;

/**
 * The stub shop server, started once for the whole run, with the app pointed at it; and waiting
 * for its answers, which Retrofit posts to the main looper.
 */
public final class StubShop {

    private static ShopServer server;
    private static int port;

    private StubShop() {
    }

    /**
     * Started once per JVM and never stopped here; synchronized so two callers can't each start
     * one.
     */
    public static synchronized ShopServer server() {
        if (server == null) {
            try {
                server = new ShopServer().start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("ithmar.base_url", server.url());
        }
        return server;
    }

    /**
     * Makes a customer on the server and keeps the app's login for it, as a login in an earlier
     * run would have left it; MainActivity then fetches the token with it.
     */
    public static void loggedIn(String email, String password) {
        // The email and password go into the JSON unescaped, so they must hold no quote or
        // backslash.
        String made = call("POST", "rest/V1/customers", null, "{\"customer\":{\"email\":\"" + email
                + "\",\"firstname\":\"Sara\"},\"password\":\"" + password + "\"}");
        if (!made.startsWith("200 ")) {
            throw new IllegalStateException("account not made: " + made);
        }
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        ReqCustomerToken credentials = new ReqCustomerToken();
        credentials.setCustomer(email);
        credentials.setPassword(password);
        new PrefManager().setUsernameAndPasswordLOGIN(app, credentials);
        new PrefManager().setIsLogedin(app, true);
        app.setIsLogin(true);
    }

    /** Stops serving, as a shop out of reach; its customers and carts stay for up(). */
    public static void down() {
        // Read while still serving, since url() throws once stopped; up() reuses this port.
        port = java.net.URI.create(server().url()).getPort();
        server.stop();
    }

    /** Serves again, on the same address. */
    public static void up() {
        // Meant to follow down(): while still serving, start() throws, and it fails too if the old
        // port was taken meanwhile.
        try {
            server.start(port);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends a request straight to the stub server; answers its status code, a space and its body. */
    public static String call(String method, String path, String token, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server().url() + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Content-Type", "application/json");
            if (token != null) {
                c.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = c.getResponseCode();
            // getInputStream() throws for 4xx and 5xx answers, so their bodies come from the error
            // stream.
            try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                return code + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles until every request the app has sent is answered and its answer handled. */
    public static void settle() {
        idleUntil("the app's requests", () -> dispatcher().runningCallsCount() == 0);
        // This last idle runs the callbacks of the final answers; a request such a callback sends
        // is not waited for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until every request the app has sent is answered, running none of its callbacks. */
    public static void awaitAnswers() throws InterruptedException {
        // The main looper is never idled here, so answer callbacks stay queued until the test runs
        // it.
        long end = System.currentTimeMillis() + 10_000;
        while (dispatcher().runningCallsCount() > 0) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app's requests");
            }
            Thread.sleep(20);
        }
    }

    private static Dispatcher dispatcher() {
        // Counts only this client's calls; a call factory other than OkHttpClient throws
        // ClassCastException.
        return ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // The condition is tested after each idle and before the deadline, so it still wins on
            // the last pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
