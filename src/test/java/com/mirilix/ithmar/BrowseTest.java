/*
 * Robolectric tests that open the main screen against the stub shop and walk it as a user would:
 * home slider and categories, subcategories, product lists and details, adding to a cart, search
 * from the toolbar and from its own screen, the about and contact pages, and switching the
 * language. Each test starts the main screen through start(), clicks rows that rows() has laid
 * out, reads their texts and waits with StubShop.idleUntil for answers that arrive asynchronously.
 * Setting the language goes through MyHelper.setLocale, which changes the JVM-wide default locale,
 * so the default is saved before and restored after each test.
 */
package com.mirilix.ithmar;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilix.ithmar.ui.activities.MainActivity;
import com.mirilix.ithmar.ui.dialog.DialogSearch;
import com.mirilix.ithmar.ui.dialog.DialogWarning;
import com.mirilix.ithmar.ui.fragments.AboutFragment;
import com.mirilix.ithmar.ui.fragments.CartFragment;
import com.mirilix.ithmar.ui.fragments.ContactUsFragment;
import com.mirilix.ithmar.ui.fragments.HomeFragment;
import com.mirilix.ithmar.ui.fragments.ProductDetailsFragment;
import com.mirilix.ithmar.ui.fragments.ProductListFragment;
import com.mirilix.ithmar.ui.fragments.SearchFragment;
import com.mirilix.ithmar.ui.fragments.SubCategoryFragment;
import com.mirilix.ithmar.utility.FragmentHelper;
import com.mirilix.ithmar.utility.MyApp;
import com.mirilix.ithmar.utility.PrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Home, categories, products, details, search, CMS pages and the language, against the stub shop. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Replaced by switchLanguage, since changing the language finishes the screen and a new one is
     * built.
     */
    private MainActivity activity;
    /**
     * Saved before each test because Locale.setDefault in MyHelper.setLocale changes it for the
     * whole JVM, which could leave later tests in Arabic.
     */
    private Locale locale;

    @Before
    public void setUp() {
        StubShop.server();
        locale = Locale.getDefault();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void homeShowsAMovingSliderAndTheFirstRootsCategories() {
        start();
        LinearLayout dots = activity.findViewById(R.id.viewPagerCountDots);
        ViewPager slider = activity.findViewById(R.id.pager_introduction);
        // The dots appear once the slider data arrives; two slides give two dots.
        StubShop.idleUntil("the slider", () -> dots.getChildCount() > 0);
        assertEquals(2, dots.getChildCount());
        // Each pair is the current page and the selected dot.
        assertEquals(asList(0, 0), selected(slider, dots));
        // idleFor advances the paused looper's clock by five seconds, which the test expects to
        // move the slider one page; the second step wraps from the last page back to the first.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(asList(1, 1), selected(slider, dots));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(asList(0, 0), selected(slider, dots));

        RecyclerView categories = list(R.id.home_fragment_rv);
        assertEquals(asList("Dates", "Honey & Coffee", "Gift Boxes"), texts(categories, R.id.list_item_shopping_tv_title));
        // The third category must give the error warning without navigating; the first opens its
        // subcategories, titled with the category name.
        click(rows(categories).get(2));
        assertEquals(activity.getString(R.string.lbl_error), warning());
        click(rows(categories).get(0));
        assertTrue(current() instanceof SubCategoryFragment);
        assertEquals("Dates", text(R.id.subcategory_fragment_tv_title));
        assertEquals(asList("Premium Dates", "Stuffed Dates"),
                texts(list(R.id.subcategory_fragment_rv), R.id.list_item_sub_tv_title));
    }

    @Test
    public void homePausedBeforeItsCategoriesCameLoadsThemOnResume() {
        ActivityController<MainActivity> home;
        // Holding the stub shop's lock keeps its answers back until the screen has paused.
        synchronized (StubShop.server()) {
            home = Robolectric.buildActivity(MainActivity.class).setup().pause();
        }
        // Resuming after the lock is released must still fill the home list whose answer came
        // while paused.
        activity = home.resume().get();
        assertEquals(asList("Dates", "Honey & Coffee", "Gift Boxes"),
                texts(list(R.id.home_fragment_rv), R.id.list_item_shopping_tv_title));
    }

    @Test
    public void onlyTheSlideLinkedToAProductOpensIt() {
        start();
        ViewPager slider = activity.findViewById(R.id.pager_introduction);
        StubShop.idleUntil("the slider", () -> slider.getAdapter() != null);
        // The ViewPager creates no slide views until measured and laid out, so the test gives it a
        // 1080 by 500 pixel size first.
        slider.measure(exactly(1080), exactly(500));
        slider.layout(0, 0, 1080, 500);
        View linked = null, plain = null;
        for (int i = 0; i < slider.getChildCount(); i++) {
            View slide = slider.getChildAt(i);
            // A slide linked to a product shows its shop-now view; the other one does not.
            if (slide.findViewById(R.id.list_item_shopping_now).getVisibility() == View.VISIBLE) linked = slide;
            else plain = slide;
        }
        // Tapping the plain slide must keep the home fragment.
        click(plain.findViewById(R.id.list_item_shopping_image_thumb));
        assertTrue(current() instanceof HomeFragment);
        click(linked.findViewById(R.id.list_item_shopping_image_thumb));
        assertTrue(current() instanceof ProductDetailsFragment);
        assertEquals("Medjool Dates 1 kg", text(R.id.product_details_tv_product_name));
    }

    @Test
    public void aSubcategoryListsItsProducts() {
        start();
        // First category, second subcategory.
        RecyclerView products = openProducts(0, 1);
        assertEquals(asList("Almond Stuffed Dates 250 g", "Chocolate Covered Dates 200 g"),
                texts(products, R.id.product_list_item_tv_title));
        // Prices follow the two-decimal-plus-currency format of MyHelper.PriceFormatter, and the
        // toolbar takes the subcategory's name.
        assertEquals(asList("6.25 JOD", "7.50 JOD"), texts(products, R.id.product_list_item_tv_price));
        assertEquals("Stuffed Dates", text(R.id.toolbar_title));
    }

    @Test
    public void productDetailsShowTheProductAndAGuestMustLogInToBuy() {
        start();
        click(rows(openProducts(0, 0)).get(0));
        assertTrue(current() instanceof ProductDetailsFragment);
        assertEquals("Medjool Dates 1 kg", text(R.id.product_details_tv_product_name));
        assertEquals("12.50 JOD", text(R.id.product_details_tv_product_price));
        assertEquals("Large, soft Medjool dates from the Jordan Valley.", text(R.id.product_details_tv_product_info_details).trim());
        // A guest tapping add to cart gets the not-a-user warning instead of a request.
        click(activity.findViewById(R.id.product_details_tv_add_to_cart));
        assertEquals(activity.getString(R.string.msg_not_user), warning());
    }

    @Test
    public void aCustomerAddsToANewThenToTheExistingCart() {
        StubShop.loggedIn("browsetest.cart@shop.example", "Secret123");
        start();
        // Adding to the cart needs the login token, so the test waits for it first.
        waitForToken();
        addToCart(openProducts(0, 0), 0);
        assertEquals(asList("Medjool Dates 1 kg"), texts(cartList(1), R.id.list_item_cart_tv_cart_name));
        assertEquals(asList("1"), texts(cartList(1), R.id.list_item_cart_tv_counter));
        assertEquals("12.50 JOD", text(R.id.cart_tv_total));

        // Two back presses leave the cart and the product details and return to the product list.
        activity.onBackPressed();
        activity.onBackPressed();
        addToCart(list(R.id.product_list_fragment_rv), 1);
        assertEquals(asList("Medjool Dates 1 kg", "Ajwa Dates 500 g"), texts(cartList(2), R.id.list_item_cart_tv_cart_name));
        // The total sums both lines: 12.50 plus the second product's 9.75 gives 22.25.
        assertEquals("22.25 JOD", text(R.id.cart_tv_total));
    }

    @Test
    public void anOutOfStockProductIsNotAvailableWithANewOrAnExistingCart() {
        StubShop.loggedIn("browsetest.stock@shop.example", "Secret123");
        start();
        waitForToken();
        click(rows(openProducts(0, 0)).get(2));
        assertEquals("Sukkari Dates 1 kg", text(R.id.product_details_tv_product_name));
        // The first attempt runs without a cart and the second after one exists; both must refuse
        // the product and stay on its details.
        for (int attempt = 0; attempt < 2; attempt++) {
            // Remembering the previous dialog makes the wait end only on a new warning.
            Dialog before = ShadowDialog.getLatestDialog();
            click(activity.findViewById(R.id.product_details_tv_add_to_cart));
            StubShop.idleUntil("the answer", () -> ShadowDialog.getLatestDialog() != before
                    && ShadowDialog.getLatestDialog() instanceof DialogWarning);
            assertEquals(activity.getString(R.string.not_availble), warning());
            // Dismissed so the second attempt does not read this warning.
            ShadowDialog.getLatestDialog().dismiss();
            assertTrue(current() instanceof ProductDetailsFragment);
        }
    }

    @Test
    public void toolbarSearchListsWhatTheServerFindsAndOpensAResult() {
        start();
        // clickMenuItem fires the toolbar search item, which shows the search dialog.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        DialogSearch search = (DialogSearch) ShadowDialog.getLatestDialog();
        ((SearchView) search.findViewById(R.id.search_searchview)).setQuery("honey", true);
        RecyclerView results = search.findViewById(R.id.search_recycler_view);
        StubShop.idleUntil("the results", () -> results.getAdapter() != null);
        assertEquals(asList("Sidr Honey 500 g", "Acacia Honey 250 g"), texts(results, R.id.product_list_item_tv_title));
        // The count and the query are shown in two views, the query in the bold one.
        assertEquals("Found 2 results for ", ((TextView) search.findViewById(R.id.search_tv)).getText().toString());
        assertEquals("honey", ((TextView) search.findViewById(R.id.search_tv_bold)).getText().toString());

        // Opening a result closes the dialog and shows that product's details.
        click(rows(results).get(1));
        assertFalse(search.isShowing());
        assertTrue(current() instanceof ProductDetailsFragment);
        assertEquals("Acacia Honey 250 g", text(R.id.product_details_tv_product_name));
    }

    @Test
    public void searchScreenListsWhatTheServerFinds() {
        start();
        // The search screen is placed directly rather than through a menu.
        new FragmentHelper().fragmentReplacer(activity, new SearchFragment());
        shadowOf(getMainLooper()).idle();
        ((SearchView) activity.findViewById(R.id.search_searchview)).setQuery("dates", true);
        RecyclerView results = list(R.id.search_recycler_view);
        assertEquals(asList("Medjool Dates 1 kg", "Ajwa Dates 500 g", "Sukkari Dates 1 kg",
                "Almond Stuffed Dates 250 g", "Chocolate Covered Dates 200 g"),
                texts(results, R.id.product_list_item_tv_title));
        // Here the query is part of the same text view, not a separate bold one.
        assertEquals("Found 5 results for dates", text(R.id.search_tv));
    }

    @Test
    public void aboutAndContactShowTheirPages() {
        start();
        // Page texts come from the server once the matching fragment is showing.
        assertTrue(page(R.id.nav_about, AboutFragment.class, R.id.about_fragment_tv_full_text)
                .contains("Ithmar brings you the finest dates, honey and coffee"));
        assertTrue(page(R.id.nav_contact_us, ContactUsFragment.class, R.id.contact_us_fragment_tv_full_text)
                .contains("Email: care@shop.example"));
        assertEquals("Contact us", text(R.id.toolbar_title));
    }

    @Test
    public void inArabicTheListsSearchAndPagesComeInArabic() {
        // Set before start so the main screen reads Arabic when it is created.
        new PrefManager().setAppLanguage(RuntimeEnvironment.getApplication(), "ar");
        start();
        assertEquals(asList("تمر محشو باللوز 250 غ", "تمر مغطى بالشوكولاتة 200 غ"),
                texts(openProducts(0, 1), R.id.product_list_item_tv_title));

        shadowOf(activity).clickMenuItem(R.id.action_search);
        DialogSearch search = (DialogSearch) ShadowDialog.getLatestDialog();
        ((SearchView) search.findViewById(R.id.search_searchview)).setQuery("عسل", true);
        RecyclerView results = search.findViewById(R.id.search_recycler_view);
        StubShop.idleUntil("the results", () -> results.getAdapter() != null);
        assertEquals(asList("عسل السدر 500 غ", "عسل الأكاسيا 250 غ"), texts(results, R.id.product_list_item_tv_title));
        search.dismiss();

        assertTrue(page(R.id.nav_about, AboutFragment.class, R.id.about_fragment_tv_full_text)
                .contains("تقدم لكم إثمار أجود التمور"));
        assertTrue(page(R.id.nav_contact_us, ContactUsFragment.class, R.id.contact_us_fragment_tv_full_text)
                .contains("البريد الإلكتروني: care@shop.example"));
    }

    @Test
    public void changingTheLanguageRestartsHomeInArabicAndBackInEnglish() {
        start();
        // Each switch toggles the stored language and restarts the main screen, which must bring
        // the toolbar title, drawer items and category names in the new language.
        switchLanguage();
        assertEquals("إثمار", text(R.id.toolbar_title));
        assertEquals("الرئيسية", navigation().getMenu().findItem(R.id.nav_home).getTitle().toString());
        assertEquals(asList("التمور", "العسل والقهوة", "علب الهدايا"),
                texts(list(R.id.home_fragment_rv), R.id.list_item_shopping_tv_title));

        switchLanguage();
        assertEquals("Ithmar", text(R.id.toolbar_title));
        assertEquals("Home", navigation().getMenu().findItem(R.id.nav_home).getTitle().toString());
        assertEquals(asList("Dates", "Honey & Coffee", "Gift Boxes"),
                texts(list(R.id.home_fragment_rv), R.id.list_item_shopping_tv_title));
    }

    // ---- the app's screens, driven as a user would ----

    private void start() {
        // Waiting for the home list means the categories have arrived before any test step.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list(R.id.home_fragment_rv);
    }

    private void switchLanguage() {
        // The change-language item finishes this screen and starts a fresh main screen;
        // Robolectric only records the start, so the test builds the new activity from the started
        // intent.
        activity.onNavigationItemSelected(navigation().getMenu().findItem(R.id.nav_change_language));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        activity = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        list(R.id.home_fragment_rv);
    }

    private RecyclerView openProducts(int category, int subcategory) {
        // Positions are adapter indexes: the category on home, then the subcategory.
        click(rows(list(R.id.home_fragment_rv)).get(category));
        click(rows(list(R.id.subcategory_fragment_rv)).get(subcategory));
        assertTrue(current() instanceof ProductListFragment);
        return list(R.id.product_list_fragment_rv);
    }

    private void addToCart(RecyclerView products, int row) {
        click(rows(products).get(row));
        click(activity.findViewById(R.id.product_details_tv_add_to_cart));
        // Adding succeeds by showing the cart fragment.
        StubShop.idleUntil("the cart", () -> current() instanceof CartFragment);
    }

    private RecyclerView cartList(int lines) {
        // Waits until the cart list exists and holds exactly the expected number of lines, so a
        // list from before the add is not read.
        StubShop.idleUntil("the cart lines", () -> {
            RecyclerView rv = activity.findViewById(R.id.cart_recycler_view);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == lines;
        });
        return activity.findViewById(R.id.cart_recycler_view);
    }

    private void waitForToken() {
        // Waits until the app's token is longer than nine characters; the empty token a logged-out
        // app holds never passes.
        StubShop.idleUntil("the token", () -> ((MyApp) activity.getApplication()).getToken().length() > 9);
    }

    private String page(int navItem, Class<? extends Fragment> screen, int textId) {
        activity.onNavigationItemSelected(navigation().getMenu().findItem(navItem));
        // Ready once the chosen fragment is current and its text view is filled.
        StubShop.idleUntil("the page", () -> screen.isInstance(current())
                && activity.findViewById(textId) != null && text(textId).length() > 0);
        return text(textId);
    }

    private NavigationView navigation() {
        return activity.findViewById(R.id.nav_view);
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private RecyclerView list(int id) {
        // Ready once the id resolves to a RecyclerView that has an adapter; the resource entry
        // name labels the wait.
        StubShop.idleUntil("list " + activity.getResources().getResourceEntryName(id), () -> {
            View rv = activity.findViewById(id);
            return rv instanceof RecyclerView && ((RecyclerView) rv).getAdapter() != null;
        });
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(View view) {
        // performClick returns true only when a click listener ran, so a view without one fails
        // here.
        assertTrue(view.performClick());
        shadowOf(getMainLooper()).idle();
    }

    private static String warning() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the newest dialog is a warning that is still showing.
        assertTrue(dialog instanceof DialogWarning && dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.txt_warning)).getText().toString();
    }

    /** The slider's page and the one dot drawn as selected. */
    private static List<Integer> selected(ViewPager slider, LinearLayout dots) {
        int dot = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            Drawable d = ((ImageView) dots.getChildAt(i)).getDrawable();
            if (shadowOf(d).getCreatedFromResId() == R.drawable.selecteditem_dot) {
                // Asserting -1 before each match fails the test if two dots look selected.
                assertEquals(-1, dot);
                dot = i;
            }
        }
        return asList(slider.getCurrentItem(), dot);
    }

    private static List<View> rows(RecyclerView rv) {
        // An 8000-pixel-tall layout lets every row bind; a row outside it would have no view
        // holder, so lists must fit in that height.
        rv.measure(exactly(1080), exactly(8000));
        rv.layout(0, 0, 1080, 8000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rows.add(rv.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    private static List<String> texts(RecyclerView rv, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(rv)) texts.add(((TextView) row.findViewById(id)).getText().toString());
        return texts;
    }

    private static int exactly(int size) {
        // EXACTLY makes the view take the given size whatever its layout asks for.
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }
}
