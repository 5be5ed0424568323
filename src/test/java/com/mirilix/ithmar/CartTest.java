/*
 * Drives MainActivity under Robolectric through adding products, changing and removing cart rows,
 * checkout and its failure paths, and checks each screen against what StubShop's HTTP API then
 * reports. launch gives each test a newly registered, logged-in customer and stores the started
 * activity in the static field that every helper reads, so launch must run before any helper is
 * used. The static helpers find the current fragment, its list and rows, the toolbar badge and the
 * latest dialog; ProfileTest imports them statically. http and cartHolds talk to the shop directly
 * with the app's token, to prepare or verify server state beside the UI.
 */
package com.mirilix.ithmar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mirilix.ithmar.model.response.ProductsListByCategory;
import com.mirilix.ithmar.ui.activities.MainActivity;
import com.mirilix.ithmar.ui.dialog.DialogLoading;
import com.mirilix.ithmar.ui.dialog.DialogWarning;
import com.mirilix.ithmar.ui.fragments.BillingInformationFragment;
import com.mirilix.ithmar.ui.fragments.CartFragment;
import com.mirilix.ithmar.ui.fragments.HomeFragment;
import com.mirilix.ithmar.ui.fragments.ProductDetailsFragment;
import com.mirilix.ithmar.utility.FragmentHelper;
import com.mirilix.ithmar.utility.MyApp;
import com.mirilix.ithmar.utility.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** Jobs 7 (cart) and 8 (checkout), against the stub shop. Its helpers also serve ProfileTest. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /** A token the shop never issued, as an expired login leaves it. */
    private static final String EXPIRED_TOKEN = "expired00000000000000000000000000";

    /**
     * Set by launch and read by every helper below; static so that ProfileTest's static imports
     * see the same instance. Each launch replaces it.
     */
    static MainActivity activity;

    @Before
    public void start() {
        // The "cart" prefix makes the customer's email begin with "cart", which the checkout test
        // checks in the billing form.
        launch("cart");
    }

    /** A fresh customer, logged in; MainActivity started and holding its token and cart count. */
    static void launch(String who) {
        StubShop.server();
        // System.nanoTime in the email gives each call a customer no earlier test has used, so its
        // cart and order history start empty.
        StubShop.loggedIn(who + System.nanoTime() + "@test.example", "secret1");
        // Reset to -1 first: the wait below can then pass only once the new activity has set the
        // count to 0, not on a value left by an earlier test.
        MainActivity.counter = -1;
        // setup() takes the activity through create, start and resume before it is returned.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StubShop.idleUntil("the cart count", () -> MainActivity.counter == 0);
    }

    @Test
    public void cartShowsRowsTotalBadgeAndChangesQuantities() throws Exception {
        // The second argument is the row count the cart must reach after this add. The prices add
        // up to the total checked below: 12.50 + 3.50 = 16.00.
        addViaDetails("{id:'101',sku:'DAT-MED-1KG',name:'Medjool Dates 1 kg',price:'12.50',image:'/m.jpg'}", 1);
        addViaDetails("{id:'109',sku:'SPC-SAF-2G',name:'Saffron 2 g',price:'3.50',image:'/s.jpg'}", 2);
        assertEquals("Medjool Dates 1 kg", text(row(0), R.id.list_item_cart_tv_cart_name));
        assertEquals("12.50 JOD", text(row(0), R.id.list_item_cart_tv_cart_price));
        assertEquals("Saffron 2 g", text(row(1), R.id.list_item_cart_tv_cart_name));
        assertEquals("16.00 JOD", text(screen(), R.id.cart_tv_total));
        assertEquals("2", badge());

        // Plus on the first row: once its counter reads 2 the total is 2 × 12.50 + 3.50 = 28.50,
        // and the GET confirms that the server holds qty 2, not only the screen.
        row(0).findViewById(R.id.list_item_cart_iv_plus).performClick();
        waitForQty(0, "2");
        assertEquals("28.50 JOD", text(screen(), R.id.cart_tv_total));
        assertTrue(http("GET", "rest/v1/customapi/cart_items/me", null).contains("\"sku\":\"DAT-MED-1KG\",\"qty\":2"));
        row(0).findViewById(R.id.list_item_cart_iv_mince).performClick();
        waitForQty(0, "1");
        assertEquals("16.00 JOD", text(screen(), R.id.cart_tv_total));
        assertTrue(http("GET", "rest/v1/customapi/cart_items/me", null).contains("\"sku\":\"DAT-MED-1KG\",\"qty\":1"));

        // Removing the second row drops the badge from 2 to 1. Removing the last row hides the
        // cart layout, shows the empty view, blanks the badge and leaves the server's item list as
        // [].
        row(1).findViewById(R.id.list_item_cart_iv_remove).performClick();
        StubShop.idleUntil("one row", () -> rows() == 1);
        assertEquals("Medjool Dates 1 kg", text(row(0), R.id.list_item_cart_tv_cart_name));
        assertEquals("1", badge());
        row(0).findViewById(R.id.list_item_cart_iv_remove).performClick();
        StubShop.idleUntil("the empty cart", () -> screen().findViewById(R.id.fragment_cart_no_date).isShown());
        assertEquals(View.GONE, screen().findViewById(R.id.fragment_cart_layout).getVisibility());
        assertEquals("", badge());
        assertEquals("[]", http("GET", "rest/v1/customapi/cart_items/me", null));
    }

    @Test
    public void minusAtOneSendsNothingAndPlusBeyondStockIsRefused() throws Exception {
        addViaDetails("{id:'107',sku:'HON-ACA-250',name:'Acacia Honey 250 g',price:'5.90',image:'/a.jpg'}", 1);
        // Minus at a quantity of 1: the minus icon must stay shown and its progress view hidden,
        // which the test takes to mean no request was sent.
        View minus = row(0).findViewById(R.id.list_item_cart_iv_mince);
        minus.performClick();
        assertTrue("a request is in flight", minus.isShown());
        assertEquals(View.GONE, row(0).findViewById(R.id.list_item_cart_progress_m).getVisibility());

        // 107 has 3 in stock (fewer if orders took some): plus until the server refuses.
        String qty = "1";
        // At most four clicks, stopping as soon as a warning shows. With a stock of 3 it runs:
        // reads 1, click to 2; reads 2, click to 3; reads 3, the click is refused, so qty ends as
        // "3".
        for (int i = 0; i < 4 && warning() == null; i++) {
            qty = text(row(0), R.id.list_item_cart_tv_counter);
            row(0).findViewById(R.id.list_item_cart_iv_plus).performClick();
            // An effectively final copy is needed because the lambda can't capture qty, which the
            // loop reassigns.
            String before = qty;
            StubShop.idleUntil("the server's answer", () -> warning() != null
                    || !before.equals(text(row(0), R.id.list_item_cart_tv_counter)));
        }
        assertEquals("This product is not available.", warning());
        // The refused click must leave both the counter and the server's qty at the last value
        // read before it.
        assertEquals(qty, text(row(0), R.id.list_item_cart_tv_counter));
        assertTrue(http("GET", "rest/v1/customapi/cart_items/me", null).contains("\"qty\":" + qty + ","));
    }

    @Test
    public void checkoutPlacesOrderEmptiesCartAndGoesHome() throws Exception {
        // Fills the cart over HTTP, not through the UI; openCheckout then needs exactly one cart
        // row.
        cartHolds("DAT-ALM-250", 2);
        openCheckout();
        assertEquals("Sara", text(screen(), R.id.et_billing_information_first_name));
        assertTrue(text(screen(), R.id.et_billing_information_email).startsWith("cart"));
        EditText phone = screen().findViewById(R.id.et_billing_information_phone);
        // Finish with the phone left empty: the field gets the required-field error and, after
        // idling, the billing form is still the current fragment.
        screen().findViewById(R.id.billing_information_tv_finish).performClick();
        assertEquals("This field is required.", String.valueOf(phone.getError()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current() instanceof BillingInformationFragment);

        phone.setText("0500000001");
        type(R.id.et_billing_information_address, "Olaya");
        type(R.id.et_billing_information_address_street, "King Fahd Rd");
        type(R.id.et_billing_information_address_building, "12");
        // settle runs before and after choosing the spinner's second country, so the choice is in
        // place before finish; the order then saves it with region_code AE.
        StubShop.settle();
        ((Spinner) screen().findViewById(R.id.billing_information_sp_country)).setSelection(1);
        StubShop.settle();
        screen().findViewById(R.id.billing_information_tv_finish).performClick();
        StubShop.idleUntil("the order", () -> warning() != null);
        assertEquals(activity.getString(R.string.Success), warning());
        assertEquals("[]", http("GET", "rest/v1/customapi/cart_items/me", null));
        assertTrue(http("GET", "rest/v1/customapi/orders_history/me", null).contains("\"qty_ordered\":2"));
        assertTrue(http("GET", "rest/V1/customers/me", null).contains("\"region_code\":\"AE\""));
        // After the order has emptied the cart, both the badge and MainActivity.counter must drop
        // to zero.
        StubShop.idleUntil("the badge", () -> "".equals(badge()));
        assertEquals(0, MainActivity.counter);

        // OK on the success warning must return to HomeFragment with exactly one back stack entry.
        dialogView().findViewById(R.id.btnokWarning).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current() instanceof HomeFragment);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        // The next checkout's form comes filled from the address the order saved.
        cartHolds("DAT-ALM-250", 1);
        openCheckout();
        StubShop.idleUntil("the saved phone", () -> "0500000001".equals(text(screen(), R.id.et_billing_information_phone)));
        assertEquals("Olaya", text(screen(), R.id.et_billing_information_address));
        assertEquals("King Fahd Rd", text(screen(), R.id.et_billing_information_address_street));
        assertEquals("12", text(screen(), R.id.et_billing_information_address_building));
    }

    @Test
    public void checkoutTellsWhenTheShopCantBeReachedOrRefuses() throws Exception {
        cartHolds("DAT-ALM-250", 1);
        activity.onNavigationItemSelected(navItem(R.id.nav_shopping_cart));
        StubShop.idleUntil("the cart", () -> current() instanceof CartFragment && rows() == 1);
        // Neither the countries nor the profile come: the form opens empty, with no country.
        StubShop.down();
        // The try/finally brings the shop back up even if the click throws, so the steps after it
        // and later tests can still reach it.
        try {
            screen().findViewById(R.id.cart_tv_confirm).performClick();
            StubShop.settle();
        } finally {
            StubShop.up();
        }
        // With nothing loaded, every field is typed by hand; the email comes from the login stored
        // through PrefManager.
        type(R.id.et_billing_information_first_name, "Sara");
        type(R.id.et_billing_information_email, new PrefManager().getUsernameAndPasswordLOGIN(activity).getCustomer());
        type(R.id.et_billing_information_phone, "0500000001");
        type(R.id.et_billing_information_address, "Olaya");
        type(R.id.et_billing_information_address_street, "King Fahd Rd");
        type(R.id.et_billing_information_address_building, "12");
        screen().findViewById(R.id.billing_information_tv_finish).performClick();
        StubShop.idleUntil("the refusal", () -> warning() != null);
        // The refused order must show the generic error and leave no loading dialog on show.
        assertEquals(activity.getString(R.string.lbl_error), warning());
        assertFalse(loading());
        dialogView().findViewById(R.id.btnokWarning).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The profile is saved, then the shop goes out of reach before the cart's address.
        openCheckout();
        StubShop.settle();
        screen().findViewById(R.id.billing_information_tv_finish).performClick();
        // The shop goes down only after StubShop.awaitAnswers returns. The failure must leave the
        // form open and DAT-ALM-250 still in the server's cart.
        StubShop.awaitAnswers();
        StubShop.down();
        try {
            StubShop.idleUntil("the failure", () -> warning() != null);
        } finally {
            StubShop.up();
        }
        assertEquals(activity.getString(R.string.lbl_error), warning());
        assertFalse(loading());
        assertTrue(current() instanceof BillingInformationFragment);
        assertTrue(http("GET", "rest/v1/customapi/cart_items/me", null).contains("DAT-ALM-250"));
    }

    @Test
    public void addingWithAnExpiredLoginEndsInAnError() {
        ((MyApp) activity.getApplication()).setToken(EXPIRED_TOKEN);
        Bundle bundle = new Bundle();
        // Unlike addViaDetails, no product_details_thumb string is put in the bundle.
        bundle.putSerializable("product_details", new Gson().fromJson("{id:'104',sku:'DAT-ALM-250',name:'Almond Stuffed Dates 250 g',"
                + "price:'6.25',image:'/d.jpg'}", ProductsListByCategory.class));
        new FragmentHelper().fragmentReplacerWithBundle(activity, new ProductDetailsFragment(), bundle);
        shadowOf(Looper.getMainLooper()).idle();
        // The request carries the replaced token, so the details screen must stay current with the
        // error warning and no loading dialog.
        screen().findViewById(R.id.product_details_tv_add_to_cart).performClick();
        StubShop.idleUntil("the error", () -> warning() != null);
        assertEquals(activity.getString(R.string.lbl_error), warning());
        assertFalse(loading());
        assertTrue(current() instanceof ProductDetailsFragment);
    }

    @Test
    public void screensLeftBeforeTheirAnswerStayClosed() {
        for (int item : new int[]{R.id.nav_shopping_cart, R.id.nav_about, R.id.nav_contact_us, R.id.nav_billing_history}) {
            if (item == R.id.nav_billing_history) {
                // The history's profile request is then refused.
                ((MyApp) activity.getApplication()).setToken(EXPIRED_TOKEN);
            }
            // executePendingTransactions attaches the new screen at once, so back is pressed
            // before any of its answers arrive. settle then lets the answers come, and each must
            // leave HomeFragment current with no loading dialog.
            activity.onNavigationItemSelected(navItem(item));
            activity.getSupportFragmentManager().executePendingTransactions();
            activity.onBackPressed();
            StubShop.settle();
            assertTrue(current() instanceof HomeFragment);
            assertFalse(loading());
        }
    }

    /**
     * Opens the cart, which must hold exactly one row, and presses confirm. It returns once the
     * billing form is current and its first name is non-empty, meaning the profile has filled it.
     */
    private void openCheckout() {
        activity.onNavigationItemSelected(navItem(R.id.nav_shopping_cart));
        StubShop.idleUntil("the cart", () -> current() instanceof CartFragment && rows() == 1);
        screen().findViewById(R.id.cart_tv_confirm).performClick();
        StubShop.idleUntil("the profile", () -> current() instanceof BillingInformationFragment
                && text(screen(), R.id.et_billing_information_first_name).length() > 0);
    }

    /** Opens the product's details as ProductListAdapter does, adds it and waits for the cart. */
    private void addViaDetails(String product, int rows) {
        Bundle bundle = new Bundle();
        ProductsListByCategory item = new Gson().fromJson(product, ProductsListByCategory.class);
        bundle.putSerializable("product_details", item);
        bundle.putString("product_details_thumb", item.getImage());
        new FragmentHelper().fragmentReplacerWithBundle(activity, new ProductDetailsFragment(), bundle);
        shadowOf(Looper.getMainLooper()).idle();
        screen().findViewById(R.id.product_details_tv_add_to_cart).performClick();
        // rows is the total row count expected after this add, earlier adds included.
        StubShop.idleUntil("the cart", () -> current() instanceof CartFragment && rows() == rows);
    }

    private void waitForQty(int row, String qty) {
        StubShop.idleUntil("qty " + qty, () -> qty.equals(text(row(row), R.id.list_item_cart_tv_counter)));
    }

    static void type(int id, String text) {
        ((EditText) screen().findViewById(id)).setText(text);
    }

    // ---- shared with ProfileTest ----

    static Fragment current() {
        // The fragment now in fragment_container; screen() and every view lookup below go through
        // it.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static View screen() {
        return current().getView();
    }

    /**
     * Throws ClassCastException if id names a view that is not a TextView (an EditText passes,
     * being a subclass), and NullPointerException if no such view is under parent.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static android.view.MenuItem navItem(int id) {
        // Reads items from the drawer's menu so that tests can call onNavigationItemSelected
        // directly.
        return ((android.support.design.widget.NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    /** Whether a loading dialog is still on show. */
    static boolean loading() {
        // Scans every dialog shown so far, not only the latest, so a loading dialog covered by a
        // later dialog still counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof DialogLoading && dialog.isShowing()) return true;
        return false;
    }

    static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The text of the DialogWarning on show, if the latest dialog is one. */
    static String warning() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog is a DialogWarning that is still showing, so a
        // warning with a newer dialog above it reads as none. Wait conditions treat non-null as
        // the sign that a warning has arrived.
        return dialog instanceof DialogWarning && dialog.isShowing() ? text(dialogView(), R.id.txt_warning) : null;
    }

    static RecyclerView list() {
        RecyclerView list = null;
        // Looks for the cart list and then the billing history list, and the last one found wins;
        // the current screen must hold one of them.
        for (int id : new int[]{R.id.cart_recycler_view, R.id.fragment_billing_history_recycler_view}) {
            View found = screen().findViewById(id);
            if (found != null) list = (RecyclerView) found;
        }
        // An exact 1080×1920 measure and layout makes RecyclerView lay out its rows at once, with
        // no drawing pass, so that findViewByPosition in row can return them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static int rows() {
        RecyclerView.Adapter<?> adapter = list().getAdapter();
        // Returns -1 while no adapter is set, so waits that compare against a row count stay false
        // until the list is filled.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    static View row(int i) {
        // Returns null for a position the layout manager has not laid out, such as one below the
        // 1920-pixel height.
        return list().getLayoutManager().findViewByPosition(i);
    }

    static String badge() {
        android.view.MenuItem cart = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_cart);
        // Text of the counter inside the toolbar cart action's view; the first cart test expects
        // "" once the cart is empty.
        return text(cart.getActionView(), R.id.shopping_cart_notify);
    }

    /** A plain call to the stub shop with the app's token. */
    static String http(String method, String path, String body) {
        // The answer starts with the status code and a space, as in "200 []". Anything else fails
        // with the whole answer as the message; otherwise substring(4) returns the body "[]".
        String answer = StubShop.call(method, path, ((MyApp) activity.getApplication()).getToken(), body);
        assertTrue(answer, answer.startsWith("200 "));
        return answer.substring(4);
    }

    static void cartHolds(Object... skuQty) {
        // Creates the customer's cart first, then adds each pair; the arguments alternate sku and
        // qty, so cartHolds("DAT-ALM-250", 2) sends one item with qty 2.
        http("POST", "rest/V1/carts/mine", null);
        for (int i = 0; i < skuQty.length; i += 2)
            http("POST", "rest/V1/carts/mine/items", "{\"cartItem\":{\"sku\":\"" + skuQty[i] + "\",\"qty\":" + skuQty[i + 1] + "}}");
    }
}
