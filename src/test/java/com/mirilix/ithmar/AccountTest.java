/*
 * Robolectric tests that drive the account screens as a user would and check the outcome both in
 * the app's stored state and by calling the stub shop directly. Helpers type into fields, click
 * and then drain the main looper, read field errors, pop the next started activity and read the
 * warning dialog. Since the stub is set up once for the whole class, each test makes a fresh email
 * so accounts from other tests cannot clash, and where it needs an existing account it registers
 * one straight through the stub before opening the screen. Replies arrive asynchronously, so
 * assertions that depend on them wait through StubShop.idleUntil first.
 */
package com.mirilix.ithmar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.mirilix.ithmar.ui.activities.MainActivity;
import com.mirilix.ithmar.ui.activities.account.CreateAccountActivity;
import com.mirilix.ithmar.ui.activities.account.FirstScreenActivity;
import com.mirilix.ithmar.ui.activities.account.LoginActivity;
import com.mirilix.ithmar.ui.dialog.DialogWarning;
import com.mirilix.ithmar.utility.MyApp;
import com.mirilix.ithmar.utility.PrefManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** Jobs 1-3: the first screen, creating an account, logging in and the forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Has upper case, lower case and digits; the all-lower-case variant in the create-account test
     * is refused as weak.
     */
    private static final String PASSWORD = "Secret123";
    private static int count;

    @BeforeClass
    public static void server() {
        StubShop.server();
    }

    private static String email() {
        return "account" + (++count) + "." + System.nanoTime() + "@example.com";
    }

    private static MyApp app() {
        return (MyApp) RuntimeEnvironment.getApplication();
    }

    /**
     * Idling the main looper runs whatever the click posted, so later assertions see its effects.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    private static String startedClass(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each click's target is checked
        // once and a later call sees only newer starts; null means nothing was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The text of the latest dialog (DialogWarning), or null when none is showing. */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A loading dialog, any other dialog type or a dismissed warning all count as no message,
        // which lets idleUntil wait past the loading state.
        return !(dialog instanceof DialogWarning) || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(R.id.txt_warning)).getText().toString();
    }

    /** Calls the stub server directly: "code body". */
    private static String tokenCall(String email, String password) throws Exception {
        // The JSON is built by concatenation, so email and password must not contain quotes or
        // backslashes.
        return StubShop.call("POST", "rest/V1/integration/customer/token", null,
                "{\"username\":\"" + email + "\",\"password\":\"" + password + "\"}");
    }

    private static void register(String email) throws Exception {
        // Registers without the UI; a reply starting with 200 shows the account exists before the
        // screen is opened.
        assertTrue(StubShop.call("POST", "rest/V1/customers", null, "{\"customer\":{\"email\":\"" + email
                + "\",\"firstname\":\"Sara\"},\"password\":\"" + PASSWORD + "\"}").startsWith("200"));
    }

    @Test
    public void firstScreenLeadsToLoginCreateAccountAndGuest() {
        // setup() takes the activity through create, start and resume so its click listeners are
        // attached.
        FirstScreenActivity first = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
        click(first, R.id.first_screen_tv_login);
        assertEquals(LoginActivity.class.getName(), startedClass(first));
        click(first, R.id.first_screen_tv_create_account);
        assertEquals(CreateAccountActivity.class.getName(), startedClass(first));
        click(first, R.id.first_screen_tv_guest);
        assertEquals(MainActivity.class.getName(), startedClass(first));
        // Continuing as guest must not set the stored login flag.
        assertFalse(new PrefManager().getIsLogedin(app()));
    }

    @Test
    public void firstScreenWithStoredLoginGoesStraightToMain() {
        StubShop.loggedIn(email(), PASSWORD);
        // With a login already stored, the screen must skip its buttons, start the main screen at
        // once and finish itself.
        FirstScreenActivity first = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), startedClass(first));
        assertTrue(first.isFinishing());
    }

    @Test
    public void createAccountMakesTheAccountLogsInAndOpensMain() throws Exception {
        String email = email();
        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        type(create, R.id.tv_create_account_email, email);
        type(create, R.id.tv_create_account_username, "Sara");
        type(create, R.id.tv_create_account_password, PASSWORD);
        type(create, R.id.tv_create_account_confirm_pass, PASSWORD);
        click(create, R.id.tv_create_account_create_account);
        // A one-slot array lets the lambda keep the intent it popped, since a local captured by a
        // lambda must be effectively final.
        Intent[] next = new Intent[1];
        StubShop.idleUntil("MainActivity", () -> (next[0] = shadowOf(create).getNextStartedActivity()) != null);

        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The new account must accept its password on the server, and the app must have saved the
        // email, set both login flags and kept a token the server accepts.
        assertTrue(tokenCall(email, PASSWORD).startsWith("200"));
        assertTrue(new PrefManager().getIsLogedin(app()));
        assertEquals(email, new PrefManager().getUsernameAndPasswordLOGIN(app()).getCustomer());
        assertTrue(app().getIsLogin());
        assertTrue(StubShop.call("GET", "rest/V1/customers/me", app().getToken(), null).contains(email));
    }

    @Test
    public void createAccountRefusesBadEmailAndWeakPasswordWithoutRequest() throws Exception {
        String email = email();
        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        type(create, R.id.tv_create_account_email, "not-an-email");
        type(create, R.id.tv_create_account_username, "Sara");
        type(create, R.id.tv_create_account_password, PASSWORD);
        type(create, R.id.tv_create_account_confirm_pass, PASSWORD);
        // Validation runs on the client: the bad email is refused first, with the email error on
        // its field.
        click(create, R.id.tv_create_account_create_account);
        assertEquals(create.getString(R.string.lbl_error_email), error(create, R.id.tv_create_account_email));

        type(create, R.id.tv_create_account_email, email);
        // All lower case fails the password rule even though both fields match.
        type(create, R.id.tv_create_account_password, "secret123");
        type(create, R.id.tv_create_account_confirm_pass, "secret123");
        click(create, R.id.tv_create_account_create_account);
        assertEquals(create.getString(R.string.lbl_error_password_must),
                error(create, R.id.tv_create_account_password));

        // No request: the loading dialog never showed, and the server does not know the email.
        assertNull(ShadowDialog.getLatestDialog());
        // A 401 from the token call shows no account was made for this email.
        assertTrue(tokenCall(email, "secret123").startsWith("401"));
        assertNull(startedClass(create));
    }

    @Test
    public void createAccountWithTakenEmailShowsRegistrationError() throws Exception {
        String email = email();
        // Registering first makes the email taken, so the screen's request must fail with the
        // registration message and leave the user logged out.
        register(email);
        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        type(create, R.id.tv_create_account_email, email);
        type(create, R.id.tv_create_account_username, "Sara");
        type(create, R.id.tv_create_account_password, PASSWORD);
        type(create, R.id.tv_create_account_confirm_pass, PASSWORD);
        click(create, R.id.tv_create_account_create_account);
        StubShop.idleUntil("the error dialog", () -> dialogText() != null);

        assertEquals(create.getString(R.string.lbl_error_registration), dialogText());
        assertFalse(new PrefManager().getIsLogedin(app()));
        assertNull(startedClass(create));
    }

    @Test
    public void loginWithRightCredentialsKeepsTheTokenAndOpensMain() throws Exception {
        String email = email();
        register(email);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_username, email);
        type(login, R.id.tv_login_password, PASSWORD);
        click(login, R.id.tv_login_login);
        Intent[] next = new Intent[1];
        StubShop.idleUntil("MainActivity", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);

        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(StubShop.call("GET", "rest/V1/customers/me", app().getToken(), null).contains(email));
        assertTrue(app().getIsLogin());
        assertTrue(new PrefManager().getIsLogedin(app()));
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        String email = email();
        register(email);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Password only, no email: the email field gets the error.
        type(login, R.id.tv_login_password, PASSWORD);
        click(login, R.id.tv_login_login);
        assertEquals(login.getString(R.string.lbl_error_email), error(login, R.id.et_login_username));

        type(login, R.id.et_login_username, email);
        // Then an email with an empty password.
        type(login, R.id.tv_login_password, "");
        click(login, R.id.tv_login_login);
        assertEquals(login.getString(R.string.lbl_error_password), error(login, R.id.tv_login_password));
        // Neither empty case reached the server, as no dialog was ever created.
        assertNull(ShadowDialog.getLatestDialog());

        type(login, R.id.tv_login_password, "Wrong1234");
        click(login, R.id.tv_login_login);
        StubShop.idleUntil("the error dialog", () -> dialogText() != null);
        assertEquals(login.getString(R.string.lbl_error_login), dialogText());
        // A refused login leaves the token empty and the login flag false.
        assertEquals("", app().getToken());
        assertFalse(app().getIsLogin());
        assertNull(startedClass(login));
    }

    @Test
    public void forgotPasswordSendsForKnownEmailOnly() throws Exception {
        String email = email();
        register(email);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Forgot password with an empty email is refused on the client.
        click(login, R.id.tv_login_forgot_password);
        assertEquals(login.getString(R.string.lbl_error_email), error(login, R.id.et_login_username));
        assertNull(ShadowDialog.getLatestDialog());

        type(login, R.id.et_login_username, email);
        click(login, R.id.tv_login_forgot_password);
        StubShop.idleUntil("the sent message", () -> dialogText() != null);
        assertEquals(login.getString(R.string.msg_reset_password_sent), dialogText());
        // Dismissing the sent message makes dialogText null again, so the next wait ends only on
        // the new reply.
        ShadowDialog.getLatestDialog().dismiss();

        // Prefixing the known address yields one the stub never registered.
        type(login, R.id.et_login_username, "nobody." + email);
        click(login, R.id.tv_login_forgot_password);
        StubShop.idleUntil("the error message", () -> dialogText() != null);
        // An unknown email gets the generic error.
        assertEquals(login.getString(R.string.lbl_error), dialogText());
    }
}
