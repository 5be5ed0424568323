/*
 * Hosts the app's main screen: a toolbar, a navigation drawer, and a fragment area that starts on
 * HomeFragment. Drawer items and toolbar actions swap fragments through FragmentHelper, or show a
 * warning dialog when the user is not logged in. When saved preferences say the user is logged in,
 * onCreate calls getToken, which refreshes the token and then calls getList to fetch the cart.
 * getList stores the item count in the static counter and then invalidates the options menu, so
 * onCreateOptionsMenu redraws the cart badge from that count.
 */
package com.mirilix.ithmar.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilix.ithmar.R;
import com.mirilix.ithmar.model.request.ReqCustomerToken;
import com.mirilix.ithmar.model.response.Cart;
import com.mirilix.ithmar.serviceHelper.ApiClient;
import com.mirilix.ithmar.serviceHelper.ApiInterface;
import com.mirilix.ithmar.ui.activities.account.FirstScreenActivity;
import com.mirilix.ithmar.ui.dialog.DialogSearch;
import com.mirilix.ithmar.ui.dialog.DialogWarning;
import com.mirilix.ithmar.ui.dialog.DialogYesNo;
import com.mirilix.ithmar.ui.fragments.AboutFragment;
import com.mirilix.ithmar.ui.fragments.BillingHistoryFragment;
import com.mirilix.ithmar.ui.fragments.CartFragment;
import com.mirilix.ithmar.ui.fragments.ContactUsFragment;
import com.mirilix.ithmar.ui.fragments.HomeFragment;
import com.mirilix.ithmar.ui.fragments.ProfileFragment;
import com.mirilix.ithmar.utility.Constants;
import com.mirilix.ithmar.utility.FragmentHelper;
import com.mirilix.ithmar.utility.MyApp;
import com.mirilix.ithmar.utility.MyHelper;
import com.mirilix.ithmar.utility.PrefManager;
import com.mirilix.ithmar.utility.TextViewCustomBold;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawer;
    NavigationView navigationView;
    /**
     * Static so that the static getList can read the token, which makes getList depend on some
     * MainActivity having run onCreate first.
     */
    static MyApp myApp;
    Toolbar toolbar;
    TextViewCustomBold mTitle;
    /**
     * Cart item count shown on the toolbar badge; getList writes it and onCreateOptionsMenu reads
     * it, and other classes may set it because it is public and static.
     */
    public static int counter = 0;

    @Override
    protected void onResume() {
        MyHelper.setLocale(this);
        super.onResume();
        if (drawer.isDrawerOpen(GravityCompat.START))
            Log.d("onrhoreg", "akal");
        else Log.d("onrhoreg", "maakal");
    }

    public void hideSoftKeyboard() {
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MyHelper.setLocale(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        myApp = (MyApp) getApplicationContext();
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);
        mTitle = toolbar.findViewById(R.id.toolbar_title);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            // The drawer icon opens over the current screen, so hiding the keyboard when it opens
            // stops the keyboard from covering the menu.
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }


            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                MainActivity.this.hideSoftKeyboard();
            }
        };
        drawer.setDrawerListener(toggle);
        // Matches the toolbar's drawer icon to the drawer's current open or closed state.
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        new FragmentHelper().fragmentRemoveAllThenReplace(this, new HomeFragment());
        MyHelper.ChangeLogoutNavItemTitle(this, navigationView);
        // A stored login gets a fresh token and cart count at startup; without one the badge keeps
        // whatever counter already holds.
        if (new PrefManager().getIsLogedin(this))
            getToken(this);
    }

    public void openDrawer() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
    }

    /**
     * The first back press closes an open drawer; with a single back-stack entry it asks before
     * exiting; otherwise it pops the back stack normally.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            DialogYesNo dialogYesNo = new DialogYesNo(MainActivity.this, getString(R.string.do_you_want_to_exit), -1);
            dialogYesNo.show();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_cart).setVisible(true);
        // The cart item uses a custom action view, so taps on rootView below handle it, and the
        // badge text is rebuilt each time the menu is invalidated.
        final MenuItem menuItemCart = menu.findItem(R.id.action_cart);
        MenuItemCompat.setActionView(menuItemCart, R.layout.action_icon_shopping_cart);
        LinearLayout rootView = (LinearLayout) MenuItemCompat.getActionView(menuItemCart);
        TextView cartNumberTV = rootView.findViewById(R.id.shopping_cart_notify);
        ImageView cartIcon = rootView.findViewById(R.id.shopping_cart_icon);
        // For example, counter 3 shows "3", while 0 shows an empty badge rather than "0".
        if (counter > 0)
            cartNumberTV.setText(String.valueOf(counter));
        else cartNumberTV.setText("");
        cartIcon.setImageResource(R.mipmap.ic_cart_2);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myApp.getIsLogin())
                    new FragmentHelper().fragmentReplacer(MainActivity.this, new CartFragment());
                else
                    new DialogWarning(MainActivity.this, getString(R.string.msg_not_user), Constants.NOT_USER).show();
            }
        });
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_cart) {
            if (myApp.getIsLogin())
                new FragmentHelper().fragmentReplacer(this, new CartFragment());
            else
                new DialogWarning(this, getString(R.string.msg_not_user), Constants.NOT_USER).show();
        } else if (id == R.id.action_search) {
            DialogSearch dialogSearch = new DialogSearch(this);
            dialogSearch.show();
        }
        return super.onOptionsItemSelected(item);
    }

    public void changeActionbarTitle(String viewTitle) {
        mTitle.setText(viewTitle);
    }

    /**
     * Logs in again with the credentials saved in preferences and, on a 200, may store the
     * returned string as the token and then loads the cart count.
     */
    void getToken(final Activity activity) {
        ApiInterface service = ApiClient.getClient().create(ApiInterface.class);
        final ReqCustomerToken reqCustomerToken = new PrefManager().getUsernameAndPasswordLOGIN(activity);
        service.CustomerToken(reqCustomerToken, Constants.CONTENT_TYPE).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                Log.d("onResponse", "" + response.code());
                // Stored credentials that the server refuses leave the token and login as they are.
                if (response.code() != 200)
                    return;
                // The token is stored only when the in-app login flag differs from the saved
                // social-login flag, for example logged in true with social false.
                if (myApp.getIsLogin() != new PrefManager().getIsFromSocial(activity))
                    myApp.setToken("" + response.body());

                if (new PrefManager().getIsLogedin(MainActivity.this)) {
                    MyHelper myHelper = new MyHelper();
                    myHelper.SaveLogin((AppCompatActivity) activity, reqCustomerToken, myApp);
                    getList(activity);
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, Throwable t) {
                // A network failure only logs, so the existing token and counter stay unchanged.
                Log.d("onFailure", "" + t.getMessage());

            }
        });
    }

    public static void getList(final Activity activity) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // Sends the stored token as a bearer header with the language fixed to "en".
        apiInterface.GetNewCustomerCartItem(Constants.CONTENT_TYPE, Constants.BEARER + myApp.getToken(), "en").enqueue(new Callback<ArrayList<Cart>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<Cart>> call, @NonNull Response<ArrayList<Cart>> response) {
                Log.d("ergereg", "" + response.code());
                // A 200 with a null body keeps the old count, and any other status resets it to 0;
                // both cases refresh the menu, while onFailure leaves both the count and the menu
                // unchanged.
                if (response.code() == 200) {
                    ArrayList<Cart> carts = response.body();
                    if (carts != null) {
                        counter = carts.size();
                    }
                } else {
                    counter = 0;
                }
                refresh(activity);
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<Cart>> call, Throwable t) {
                Log.d("ergereg", "" + t.getMessage());
            }
        });
    }

    /**
     * Invalidating the options menu makes the framework call onCreateOptionsMenu again, which is
     * how a new counter reaches the badge.
     */
    public static void refresh(Activity activity) {
        ActivityCompat.invalidateOptionsMenu(activity);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            new FragmentHelper().fragmentReplacer(this, new HomeFragment());
        } else if (id == R.id.nav_about) {
            new FragmentHelper().fragmentReplacer(this, new AboutFragment());
        } else if (id == R.id.nav_contact_us) {
            new FragmentHelper().fragmentReplacer(this, new ContactUsFragment());
        } else if (id == R.id.nav_billing_history) {
            if (myApp.getIsLogin())
                new FragmentHelper().fragmentReplacer(this, new BillingHistoryFragment());
            else
                new DialogWarning(this, getString(R.string.msg_not_user), Constants.NOT_USER).show();
        } else if (id == R.id.nav_change_language) {
            MyHelper.ChangeAppLanguageHome(this);
        } else if (id == R.id.nav_profile) {
            if (myApp.getIsLogin())
                new FragmentHelper().fragmentReplacer(this, new ProfileFragment());
            else {
                // A guest who picks the profile item leaves this screen for FirstScreenActivity
                // instead of getting a warning.
                finish();
                new MyHelper().callActivity(this, FirstScreenActivity.class);

            }
        } else if (id == R.id.nav_shopping_cart) {
            if (myApp.getIsLogin())
                new FragmentHelper().fragmentReplacer(this, new CartFragment());
            else {
                new DialogWarning(this, getString(R.string.msg_not_user), Constants.NOT_USER).show();
                // Only counter is reset here; the badge changes the next time the menu is rebuilt.
                counter = 0;
            }
        } else if (id == R.id.nav_logout) {
            MyHelper myHelper = new MyHelper();
            myHelper.logout(this, myApp, navigationView);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Every item, handled or not, closes the drawer; returning true marks the item as
        // selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
