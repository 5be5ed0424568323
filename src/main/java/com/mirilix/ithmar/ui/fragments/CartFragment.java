/*
 * Shows the cart items fetched from the server for the app's token, with a running total and a
 * confirm button that opens the billing information screen. onCreateView binds the views and calls
 * initController, which finds the remaining views and starts getList. A 200 response stores the
 * list and writes its size into the static MainActivity.counter. It then fills the list and
 * invalidates the options menu, so that onPrepareOptionsMenu redraws the cart badge from that
 * counter. The adapter receives this fragment as its CallBack, and updateMyCartShopping reloads
 * the whole cart from the server.
 */
package com.mirilix.ithmar.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mirilix.ithmar.R;
import com.mirilix.ithmar.adapters.CartShoppingAdapter;
import com.mirilix.ithmar.interfaces.CallBack;
import com.mirilix.ithmar.model.response.Cart;
import com.mirilix.ithmar.serviceHelper.ApiClient;
import com.mirilix.ithmar.serviceHelper.ApiInterface;
import com.mirilix.ithmar.ui.activities.MainActivity;
import com.mirilix.ithmar.ui.dialog.DialogLoading;
import com.mirilix.ithmar.utility.Constants;
import com.mirilix.ithmar.utility.FragmentHelper;
import com.mirilix.ithmar.utility.MyApp;
import com.mirilix.ithmar.utility.MyHelper;
import com.mirilix.ithmar.utility.PrefManager;
import com.mirilix.ithmar.utility.TextViewCustom;
import com.mirilix.ithmar.utility.TextViewCustomBold;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CartFragment extends Fragment implements CallBack {
    View view;

    RecyclerView mRecyclerView;
    View mLayout;
    TextViewCustom mNoDate;

    MyApp application;
    DialogLoading dialogLoading;
    ArrayList<Cart> cart;


    @BindView(R.id.cart_tv_total)
    TextViewCustomBold total;

    /**
     * The binding class routes clicks on the confirm view to this method, which swaps the current
     * screen for a new BillingInformationFragment through FragmentHelper.
     */
    @OnClick(R.id.cart_tv_confirm)
    public void cart_tv_confirm() {
        new FragmentHelper().fragmentReplacer(getActivity(), new BillingInformationFragment());

    }

    @BindView(R.id.cart_tv_confirm)
    TextViewCustomBold cart_tv_confirm;

    public CartFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_cart, container, false);
        // Binding must follow inflation because cart_tv_confirm and cart_tv_total are looked up as
        // required views in the inflated layout.
        ButterKnife.bind(this, view);
        // Without this call onPrepareOptionsMenu is not invoked for this fragment, so the cart
        // badge below would never be drawn.
        setHasOptionsMenu(true);
        initController();

        return view;
    }

    /**
     * The views are looked up before getList starts, because the response callback writes into
     * mRecyclerView, mLayout, mNoDate and total.
     */
    void initController() {
        mRecyclerView = view.findViewById(R.id.cart_recycler_view);
        total = view.findViewById(R.id.cart_tv_total);
        application = (MyApp) getActivity().getApplicationContext();
        dialogLoading = new DialogLoading(getActivity());

        mNoDate = view.findViewById(R.id.fragment_cart_no_date);
        mLayout = view.findViewById(R.id.fragment_cart_layout);

        getList();
    }

    void getList() {
        dialogLoading.show();
        // The request sends the content type, a bearer header built from the token held by MyApp,
        // and the language stored by PrefManager.
        Call<ArrayList<Cart>> call = ApiClient.getClient().create(ApiInterface.class)
                .GetNewCustomerCartItem(Constants.CONTENT_TYPE, Constants.BEARER + application.getToken(), new PrefManager().getAppLanguage(getActivity()));
        call.enqueue(new Callback< ArrayList<Cart>>() {
            @Override
            public void onResponse(Call< ArrayList<Cart>> call, Response< ArrayList<Cart>> response) {
                Log.d("ergereg", response.code() + "");
                // Only 200 updates the screen, and only while it is still shown; otherwise the
                // previous list and badge count stay, and the loading dialog is still dismissed.
                if (response.code() == 200 && getActivity() != null) {
                    cart = response.body();
                    // The counter is static on MainActivity, so it outlives this fragment; it is
                    // read back when invalidateOptionsMenu below triggers onPrepareOptionsMenu.
                    MainActivity.counter = cart.size();
                    setRecyclerview(cart);
                    getActivity().invalidateOptionsMenu();
                }

                dialogLoading.dismiss();


            }

            @Override
            public void onFailure(Call< ArrayList<Cart>> call, Throwable t) {
                Log.d("ergereg", "" + t.getMessage());

                dialogLoading.dismiss();
            }
        });
    }

    /**
     * A non-empty list shows the list layout and hides the empty message, and an empty one does
     * the reverse. The total is the sum of qty times price, with each price held as a string and
     * parsed with Double.parseDouble. For example, qty 2 at "3.5" plus qty 1 at "10" gives 7.0 +
     * 10.0 = 17.0, which is passed as "17.0" to MyHelper.PriceFormatter.
     */
    private void setRecyclerview(ArrayList<Cart> carts) {


        if (carts.size() > 0) {
            mLayout.setVisibility(View.VISIBLE);
            mNoDate.setVisibility(View.GONE);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            // Every load builds a new adapter; passing this fragment as the CallBack lets the
            // adapter trigger updateMyCartShopping.
            mRecyclerView.setAdapter(new CartShoppingAdapter((AppCompatActivity) getActivity(), carts, application, this));
            Double total_value = 0D;
            for (int i = 0; i < carts.size(); i++) {
                Double price = carts.get(i).getQty() * Double.parseDouble(carts.get(i).getPrice());
                total_value = total_value + price;

            }
            total.setText(MyHelper.PriceFormatter(String.valueOf(total_value),getActivity()));
        } else {

            // On an empty cart the total text is not reset, so it keeps whatever it last showed.
            mLayout.setVisibility(View.GONE);
            mNoDate.setVisibility(View.VISIBLE);
        }

    }

    /**
     * This reloads the cart from the server rather than editing the local list, so the loading
     * dialog appears again.
     */
    @Override
    public void updateMyCartShopping() {
        getList();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_edit).setVisible(false);
        // Each time the menu is prepared, the cart item's action view is replaced with the cart
        // icon layout, and its badge and icon are looked up inside it.
        final MenuItem alertMenuItem = menu.findItem(R.id.action_cart);
        MenuItemCompat.setActionView(alertMenuItem, R.layout.action_icon_shopping_cart);
        LinearLayout rootView = (LinearLayout) MenuItemCompat.getActionView(alertMenuItem);
        // notification icon
        TextView notifyCnt = rootView.findViewById(R.id.shopping_cart_notify);
        ImageView notificationIcon = rootView.findViewById(R.id.shopping_cart_icon);
        // A count of zero or less leaves the badge text empty instead of showing "0".
        if (MainActivity.counter > 0) {
            notifyCnt.setText(String.valueOf(MainActivity.counter));
        } else {
            notifyCnt.setText("");
        }
        notificationIcon.setImageResource(R.mipmap.ic_cart_2);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the toolbar title and back icon are restored when the user
        // returns to this screen.
        MyHelper.setToolBarTitle((MainActivity) getActivity(), getActivity().getString(R.string.lbl_shopping_cart));
        MyHelper.changeToolBarIconBack(getActivity(), true);
    }
}
