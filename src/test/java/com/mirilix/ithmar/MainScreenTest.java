/*
 * Checks MainActivity's logout from the drawer, how drawer items treat a guest, a stored login the
 * shop refuses, the exit question on back, and the Firebase token service, all under Robolectric
 * against StubShop. One server is started for the whole class, and each test builds its own
 * MainActivity through home. Dialogs are read through ShadowDialog's latest dialog, so each check
 * has to come right after the action that opens that dialog.
 */
package com.mirilix.ithmar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mirilix.ithmar.firebase.MyFirebaseInstanceIDService;
import com.mirilix.ithmar.model.request.ReqCustomerToken;
import com.mirilix.ithmar.ui.activities.MainActivity;
import com.mirilix.ithmar.ui.activities.account.FirstScreenActivity;
import com.mirilix.ithmar.ui.dialog.DialogWarning;
import com.mirilix.ithmar.ui.dialog.DialogYesNo;
import com.mirilix.ithmar.utility.MyApp;
import com.mirilix.ithmar.utility.PrefManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Jobs 14-16: logging out from the drawer, back on the home screen, the Firebase token service. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @BeforeClass
    public static void server() {
        StubShop.server();
    }

    private static MyApp app() {
        return (MyApp) RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity with its home screen loaded (the categories' loading dialog gone). */
    private static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition needs some dialog to have been shown, with the latest one hidden again.
        StubShop.idleUntil("the home screen", () -> ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        return main;
    }

    private static void drawerItem(MainActivity main, int id) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(id));
        // Idles the main looper so that whatever the selection posted has run before the caller
        // checks.
        idle();
    }

    private static String shownText(Class<? extends Dialog> type, int textId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails with the expected type's name unless the latest dialog is of that type and
        // showing; otherwise it reads the given TextView inside that dialog.
        assertTrue("no " + type.getSimpleName() + " showing", type.isInstance(dialog) && dialog.isShowing());
        return ((TextView) dialog.findViewById(textId)).getText().toString();
    }

    @Test
    public void logoutForgetsTheLoginAndGuestItemsAskForIt() {
        StubShop.loggedIn("logout." + System.nanoTime() + "@example.com", "Secret123");
        MainActivity main = home();
        // Waits until the app holds a non-empty token, so logout starts from a logged-in state; at
        // that point the drawer item carries the logout label.
        StubShop.idleUntil("the token", () -> !app().getToken().isEmpty());
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals(main.getString(R.string.lbl_logout), nav.getMenu().findItem(R.id.nav_logout).getTitle().toString());

        drawerItem(main, R.id.nav_logout);
        // Logout must clear the stored login flag and email and the app's login flag and token,
        // retitle the same item with the login label, and keep the activity open.
        assertFalse(new PrefManager().getIsLogedin(app()));
        assertEquals("", new PrefManager().getUsernameAndPasswordLOGIN(app()).getCustomer());
        assertFalse(app().getIsLogin());
        assertEquals("", app().getToken());
        assertEquals(main.getString(R.string.lbl_login), nav.getMenu().findItem(R.id.nav_logout).getTitle().toString());
        assertFalse(main.isFinishing());

        // As a guest, cart and billing history each show the not-a-user warning and add no
        // fragment, so the back stack stays at 1.
        for (int item : new int[] {R.id.nav_shopping_cart, R.id.nav_billing_history}) {
            drawerItem(main, item);
            assertEquals(main.getString(R.string.msg_not_user), shownText(DialogWarning.class, R.id.txt_warning));
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());

        // The same item, now titled login, finishes MainActivity and starts FirstScreenActivity.
        drawerItem(main, R.id.nav_profile);
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FirstScreenActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storedLoginThatTheShopRefusesKeepsNoTokenButShowsHome() {
        String email = "refused." + System.nanoTime() + "@example.com";
        StubShop.loggedIn(email, "Secret123");
        // Overwrites the stored password with one the shop doesn't hold for this email, so the
        // login MainActivity starts with is refused.
        ReqCustomerToken changed = new ReqCustomerToken();
        changed.setCustomer(email);
        changed.setPassword("Changed123");
        new PrefManager().setUsernameAndPasswordLOGIN(app(), changed);
        MainActivity main = home();
        StubShop.settle();
        // No token is kept, yet the home screen still lists three categories.
        assertEquals("", app().getToken());
        RecyclerView categories = main.findViewById(R.id.home_fragment_rv);
        assertEquals(3, categories.getAdapter().getItemCount());
    }

    @Test
    public void backOnHomeAsksBeforeExiting() {
        MainActivity main = home();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Passing false skips the animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        idle();
        // The open drawer takes the back press: no question yet. (Its closing animation runs on
        // drawing, which does not happen here, so it is closed at once to go on.)
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        drawer.closeDrawer(GravityCompat.START, false);

        main.onBackPressed();
        idle();
        // With the drawer closed, back asks the exit question. Cancel dismisses it and keeps the
        // activity; the next back asks again, and OK finishes the activity.
        assertEquals(main.getString(R.string.do_you_want_to_exit), shownText(DialogYesNo.class, R.id.txt_warning_yes_no));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes_no_btn_cancel).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes_no_btn_ok).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void tokenEventStartsTheServiceWhichLogsTheToken() {
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app().getPackageName());
        // Exactly one service in the manifest must answer the token-refresh action, and it must be
        // MyFirebaseInstanceIDService.
        List<ResolveInfo> services = app().getPackageManager().queryIntentServices(event, 0);
        assertEquals(1, services.size());
        assertEquals(MyFirebaseInstanceIDService.class.getName(), services.get(0).serviceInfo.name);

        // startCommand(0, 1) delivers the event with no flags and start id 1. The service must log
        // exactly once under its tag, with the current instance id token after the prefix.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, event).create().startCommand(0, 1);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MyFirebaseIIDService");
        assertEquals(1, logs.size());
        assertEquals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken(), logs.get(0).msg);
    }
}
