/*
 * Tests the profile screen, its edit form and the order history through MainActivity under
 * Robolectric. Each test starts from CartTest.launch with a new customer whose email begins with
 * "profile". It reuses CartTest's static helpers and shared activity, so the launch in start must
 * run first. Server state is prepared and checked over http with the app's token: a customer
 * update before the profile opens, direct orders before the history opens, and a GET of the
 * customer after a save.
 */
package com.mirilix.ithmar;

import static com.mirilix.ithmar.CartTest.activity;
import static com.mirilix.ithmar.CartTest.cartHolds;
import static com.mirilix.ithmar.CartTest.current;
import static com.mirilix.ithmar.CartTest.http;
import static com.mirilix.ithmar.CartTest.navItem;
import static com.mirilix.ithmar.CartTest.row;
import static com.mirilix.ithmar.CartTest.rows;
import static com.mirilix.ithmar.CartTest.screen;
import static com.mirilix.ithmar.CartTest.text;
import static com.mirilix.ithmar.CartTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirilix.ithmar.ui.fragments.BillingHistoryFragment;
import com.mirilix.ithmar.ui.fragments.EditProfileFragment;
import com.mirilix.ithmar.ui.fragments.ProfileFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneOffset;

/** Jobs 10 (profile and its edit) and 11 (order history), against the stub shop. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void start() {
        CartTest.launch("profile");
    }

    @Test
    public void profileShowsCustomerAndEditSavesIt() {
        // Sets the names only, so the profile opens with a name and an empty phone.
        http("PUT", "rest/V1/customers/me", "{\"customer\":{\"firstname\":\"Sara\",\"lastname\":\"Haddad\"}}");
        activity.onNavigationItemSelected(navItem(R.id.nav_profile));
        StubShop.idleUntil("the profile", () -> current() instanceof ProfileFragment
                && "Sara".equals(text(screen(), R.id.profile_fragment_tv_name)));
        assertTrue(text(screen(), R.id.profile_fragment_tv_email).startsWith("profile"));
        assertEquals("", text(screen(), R.id.profile_fragment_tv_phone));

        edit();
        // The edit form comes prefilled from the profile. Finish with the phone empty flags the
        // required field and saves nothing.
        assertTrue(text(screen(), R.id.et_edit_profile_email).startsWith("profile"));
        EditText phone = screen().findViewById(R.id.et_edit_profile_phone);
        screen().findViewById(R.id.edit_profile_tv_finish).performClick();
        assertEquals("This field is required.", String.valueOf(phone.getError()));

        // A nanoTime email that no other customer holds, so the save is not refused as taken.
        String email = "renamed" + System.nanoTime() + "@test.example";
        type(R.id.et_edit_profile_first_name, "Sara Ali");
        type(R.id.et_edit_profile_email, email);
        phone.setText("0500000002");
        type(R.id.et_edit_profile_address, "Jumeirah");
        type(R.id.et_edit_profile_address_street, "Beach Rd");
        type(R.id.et_edit_profile_address_building, "7");
        Spinner country = screen().findViewById(R.id.edit_profile_sp_country);
        Spinner city = screen().findViewById(R.id.edit_profile_sp_city);
        // Waits for the city spinner to hold the first country's regions, so that the country
        // change below can be seen replacing them.
        StubShop.idleUntil("the first country's regions", () -> city.getCount() > 0 && "Riyadh".equals(city.getItemAtPosition(0)));
        // Choosing the second country reloads the cities; after settle its first region heads the
        // list, and index 2 is the city the profile must then show.
        country.setSelection(1);
        assertEquals("United Arab Emirates", country.getSelectedItem());
        StubShop.settle();
        assertEquals("Abu Dhabi", city.getItemAtPosition(0));
        city.setSelection(2);
        screen().findViewById(R.id.edit_profile_tv_finish).performClick();
        StubShop.idleUntil("the saved profile", () -> current() instanceof ProfileFragment
                && "Sara Ali".equals(text(screen(), R.id.profile_fragment_tv_name)));
        assertEquals(email, text(screen(), R.id.profile_fragment_tv_email));
        assertEquals("0500000002", text(screen(), R.id.profile_fragment_tv_phone));
        // The profile joins address, street and building with ", ".
        assertEquals("Jumeirah, Beach Rd, 7", text(screen(), R.id.profile_fragment_tv_billing_address));
        assertEquals("Sharjah", text(screen(), R.id.profile_fragment_tv_city));
        assertEquals("United Arab Emirates", text(screen(), R.id.profile_fragment_tv_country));
        // The last name stays, and the address carries the customer's names and country as region.
        JsonObject saved = new JsonParser().parse(http("GET", "rest/V1/customers/me", null)).getAsJsonObject();
        assertEquals("Haddad", saved.get("lastname").getAsString());
        JsonObject address = saved.getAsJsonArray("addresses").get(0).getAsJsonObject();
        // The address's first and last names together must equal the new first name followed by
        // the kept last name.
        assertEquals("Sara Ali Haddad", address.get("firstname").getAsString() + " " + address.get("lastname").getAsString());
        assertEquals("AE", address.getAsJsonObject("region").get("region_code").getAsString());

        // Reopening edit must load the saved address back into every field and into the country
        // spinner.
        edit();
        StubShop.idleUntil("the saved phone", () -> "0500000002".equals(text(screen(), R.id.et_edit_profile_phone)));
        assertEquals("Jumeirah", text(screen(), R.id.et_edit_profile_address));
        assertEquals("Beach Rd", text(screen(), R.id.et_edit_profile_address_street));
        assertEquals("7", text(screen(), R.id.et_edit_profile_address_building));
        assertEquals("United Arab Emirates", ((Spinner) screen().findViewById(R.id.edit_profile_sp_country)).getSelectedItem());
    }

    @Test
    public void editKeepsTheFormWhenTheShopRefusesIt() {
        String taken = "taken" + System.nanoTime() + "@test.example";
        // Registers a second customer over http with no token, so that its email is already taken
        // when this customer tries to use it.
        assertTrue(StubShop.call("POST", "rest/V1/customers", null, "{\"customer\":{\"email\":\"" + taken
                + "\",\"firstname\":\"Huda\"},\"password\":\"secret1\"}").startsWith("200 "));
        // A saved address with no street line.
        http("PUT", "rest/V1/customers/me", "{\"customer\":{\"firstname\":\"Sara\",\"addresses\":"
                + "[{\"telephone\":\"0500000003\",\"country_id\":\"SA\",\"street\":[]}]}}");
        activity.onNavigationItemSelected(navItem(R.id.nav_profile));
        StubShop.idleUntil("the profile", () -> current() instanceof ProfileFragment
                && "0500000003".equals(text(screen(), R.id.profile_fragment_tv_phone)));
        edit();
        StubShop.settle();
        // With an empty street list the phone still loads and the address field stays empty.
        assertEquals("0500000003", text(screen(), R.id.et_edit_profile_phone));
        assertEquals("", text(screen(), R.id.et_edit_profile_address));

        type(R.id.et_edit_profile_email, taken);
        type(R.id.et_edit_profile_address, "Olaya");
        type(R.id.et_edit_profile_address_street, "Tahlia St");
        type(R.id.et_edit_profile_address_building, "3");
        // Saving with the taken email shows the generic error, and the form stays current with the
        // typed address intact.
        screen().findViewById(R.id.edit_profile_tv_finish).performClick();
        StubShop.idleUntil("the refusal", () -> CartTest.warning() != null);
        assertEquals(activity.getString(R.string.lbl_error), CartTest.warning());
        assertTrue(current() instanceof EditProfileFragment);
        assertEquals("Olaya", text(screen(), R.id.et_edit_profile_address));
    }

    @Test
    public void orderHistoryShowsOneRowPerOrderedLine() throws Exception {
        // The date is read before ordering, so if the UTC date turns over during the test each row
        // may show either day.
        LocalDate before = LocalDate.now(ZoneOffset.UTC);
        order("HON-SDR-500", 1);
        // Two orders make three lines: the later order's two lines take rows 0 and 1, and the
        // first order's single line takes row 2. Totals are qty × price, e.g. 2 × 12.50 = 25.0 for
        // the Medjool line.
        order("DAT-MED-1KG", 2, "SPC-SAF-2G", 1);

        activity.onNavigationItemSelected(navItem(R.id.nav_billing_history));
        StubShop.idleUntil("the history", () -> current() instanceof BillingHistoryFragment && rows() == 3);
        assertEquals("Medjool Dates 1 kg", text(row(0), R.id.list_item_billing_history_name));
        assertEquals("2", text(row(0), R.id.list_item_billing_history_qty));
        assertEquals("25.0", text(row(0), R.id.list_item_billing_history_total));
        assertEquals("Saffron 2 g", text(row(1), R.id.list_item_billing_history_name));
        assertEquals("1", text(row(1), R.id.list_item_billing_history_qty));
        assertEquals("3.5", text(row(1), R.id.list_item_billing_history_total));
        assertEquals("Sidr Honey 500 g", text(row(2), R.id.list_item_billing_history_name));
        for (int i = 0; i < 3; i++) {
            String date = text(row(i), R.id.list_item_billing_history_date);
            assertTrue(date, date.equals(before.toString()) || date.equals(LocalDate.now(ZoneOffset.UTC).toString()));
        }
    }

    /** Places an order of these lines straight with the stub shop. */
    private static void order(Object... skuQty) {
        // Fills the cart, sets free shipping to an SA address and places the order with cash on
        // delivery. The same three calls run for every order, and their response bodies are not
        // used.
        cartHolds(skuQty);
        http("POST", "rest/V1/carts/mine/shipping-information", "{\"addressInformation\":{\"shipping_address\":"
                + "{\"country_id\":\"SA\"},\"shipping_carrier_code\":\"freeshipping\",\"shipping_method_code\":\"freeshipping\"}}");
        http("PUT", "rest/V1/carts/mine/order", "{\"paymentMethod\":{\"method\":\"cashondelivery\"}}");
    }

    private static void edit() {
        // Clicks the activity's action_edit menu item, then waits until the edit form is current
        // and its first name has been filled from the profile.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        StubShop.idleUntil("the edit form", () -> current() instanceof EditProfileFragment
                && text(screen(), R.id.et_edit_profile_first_name).length() > 0);
    }
}
