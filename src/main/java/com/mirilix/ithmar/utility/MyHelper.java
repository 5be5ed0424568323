package com.mirilix.ithmar.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.mirilix.ithmar.R;
import com.mirilix.ithmar.model.request.ReqCustomerToken;
import com.mirilix.ithmar.ui.activities.MainActivity;
import com.mirilix.ithmar.ui.activities.account.FirstScreenActivity;

import java.util.Locale;

/**
 * Helpers shared by the screens: language, login state, navigation and formatting.
 */
public class MyHelper {

    /**
     * Applies the stored app language to the default locale and to the activity's resources.
     */
    public static void setLocale(Activity activity) {
        // The language code comes from the stored preference; PrefManager falls back to
        // Constants.EN when none is stored.
        Locale locale = new Locale(new PrefManager().getAppLanguage(activity));
        // This changes the default for the whole process, not just this activity, so later
        // locale-less formatting follows the app language.
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // Arabic needs a right-to-left layout direction, and this follows the locale.
        configuration.setLayoutDirection(locale);
        // Only resources read after this call use the new locale. Views already inflated keep
        // their old text, which is why a language change restarts the home screen.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Switches between English and Arabic and opens the home screen again in the new language.
     */
    public static void ChangeAppLanguageHome(Activity activity) {
        PrefManager prefManager = new PrefManager();
        // This toggles the language: English becomes Arabic, and any other stored value becomes
        // English.
        String language = Constants.EN.equals(prefManager.getAppLanguage(activity)) ? Constants.AR : Constants.EN;
        prefManager.setAppLanguage(activity, language);
        activity.finish();
        // callActivity clears the task, so no screen in the old language is left on the back
        // stack.
        new MyHelper().callActivity(activity, MainActivity.class);
    }

    /**
     * The last drawer item logs out a customer and leads a guest to the login.
     */
    public static void ChangeLogoutNavItemTitle(Activity activity, NavigationView navigationView) {
        // This assumes the application class is MyApp.
        MyApp myApp = (MyApp) activity.getApplicationContext();
        navigationView.getMenu().findItem(R.id.nav_logout)
                .setTitle(myApp.getIsLogin() ? R.string.lbl_logout : R.string.lbl_login);
    }

    /**
     * Keeps the credentials so the token can be fetched again, and marks the customer logged in.
     */
    public void SaveLogin(AppCompatActivity activity, ReqCustomerToken reqCustomerToken, MyApp myApp) {
        PrefManager prefManager = new PrefManager();
        prefManager.setUsernameAndPasswordLOGIN(activity, reqCustomerToken);
        prefManager.setIsLogedin(activity, true);
        myApp.setIsLogin(true);
    }

    /**
     * Opens the activity as the only one of the task, so back from it leaves the app.
     */
    public void callActivity(Activity activity, Class<?> activityClass) {
        Intent intent = new Intent(activity, activityClass);
        // CLEAR_TASK only works together with NEW_TASK. The task's other activities finish before
        // this one starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * A logged-in customer is logged out in place and stays on the current screen. A guest is sent
     * to the first screen to log in.
     */
    public void logout(Activity activity, MyApp myApp, NavigationView navigationView) {
        if (myApp.getIsLogin()) {
            PrefManager prefManager = new PrefManager();
            prefManager.setIsLogedin(activity, false);
            // The stored credentials are overwritten with those of an empty ReqCustomerToken.
            prefManager.setUsernameAndPasswordLOGIN(activity, new ReqCustomerToken());
            myApp.setIsLogin(false);
            myApp.setToken("");
            // counter is static, so it outlives the activity and has to be reset here.
            MainActivity.counter = 0;
            MainActivity.refresh(activity);
            // This must run after setIsLogin(false) so the item reads "login" again.
            ChangeLogoutNavItemTitle(activity, navigationView);
        } else {
            activity.finish();
            callActivity(activity, FirstScreenActivity.class);
        }
    }

    public static void setToolBarTitle(MainActivity activity, String title) {
        activity.changeActionbarTitle(title);
    }

    /**
     * Shows a back arrow that goes back, or the drawer icon that opens the drawer.
     */
    public static void changeToolBarIconBack(final Activity activity, boolean back) {
        // The activity's layout must contain R.id.toolbar, otherwise the next line throws.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        DrawerArrowDrawable icon = new DrawerArrowDrawable(toolbar.getContext());
        // Progress 1 draws the arrow and 0 draws the drawer icon.
        icon.setProgress(back ? 1 : 0);
        toolbar.setNavigationIcon(icon);
        if (back) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        } else {
            // This branch casts the activity to MainActivity, so any other activity here would
            // throw on click.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) activity).openDrawer();
                }
            });
        }
    }

    /**
     * Two decimals and the currency, e.g. "8.25 JOD".
     */
    public static String PriceFormatter(String price, Context context) {
        // A null price or one that is not a number throws. Rounding is half-up, e.g. "12.5" gives
        // "12.50" and "8.254" gives "8.25". Locale.ENGLISH keeps the number's form independent of
        // the default locale that setLocale changes.
        return String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(price)) + " " + context.getString(R.string.lbl_currency);
    }
}
