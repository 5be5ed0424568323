/*
 * Shows one product received through the fragment arguments and lets a signed-in customer add one
 * unit of it to their cart on the server. Tapping add starts a chain of requests. The customer's
 * cart is fetched, and if it exists the item is added directly. If not, a cart is created, the
 * item is added, the cart's first item is fetched and deleted, and the item is added again. Either
 * path ends by replacing the screen with CartFragment. The firstItemOnCart flag, set by the cart
 * lookups, chooses the path. The loading dialog opens at the start, and each end of the chain
 * closes it.
 */
package com.mirilix.ithmar.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mirilix.ithmar.R;
import com.mirilix.ithmar.model.request.ReqAddToCustomerCart;
import com.mirilix.ithmar.model.request.ReqCartItem;
import com.mirilix.ithmar.model.request.ReqCartItemWithoutItemID;
import com.mirilix.ithmar.model.request.ReqUpdateCart;
import com.mirilix.ithmar.model.response.Cart;
import com.mirilix.ithmar.model.response.GetCartID;
import com.mirilix.ithmar.model.response.ProductsListByCategory;
import com.mirilix.ithmar.serviceHelper.ApiClient;
import com.mirilix.ithmar.serviceHelper.ApiInterface;
import com.mirilix.ithmar.ui.activities.MainActivity;
import com.mirilix.ithmar.ui.dialog.DialogLoading;
import com.mirilix.ithmar.ui.dialog.DialogWarning;
import com.mirilix.ithmar.utility.Constants;
import com.mirilix.ithmar.utility.FragmentHelper;
import com.mirilix.ithmar.utility.MyApp;
import com.mirilix.ithmar.utility.MyHelper;
import com.mirilix.ithmar.utility.TextViewCustom;
import com.mirilix.ithmar.utility.TextViewCustomBold;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductDetailsFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView. initControls looks up every child from it.
     */
    View v;
    /**
     * Holds the most recent add-item request, which both add paths assign. onDestroyView cancels
     * it, while the cart lookup, item list and delete requests are not kept and keep running.
     */
    Call<ResponseBody> call;

    TextViewCustomBold mAddToCart;
    ImageView product_details_iv_product;
    TextViewCustom mProductName, mProductPrice, mProductInfoDetails;
    /**
     * title is the app name until getArgs replaces it with the product name. onResume puts it in
     * the toolbar. thumbUrl is the image path appended to the media base address.
     */
    String title = "", thumbUrl = "";
    ProductsListByCategory item;
    DialogLoading dialogLoading;
    MyApp myApp;
    /**
     * Set by getCustomerCart and createCustomerCart before handelFirstItemOnCart reads it. true
     * chooses the add, delete and add again path for a newly created cart.
     */
    boolean firstItemOnCart = true;
    /**
     * Keeps the add request that the new-cart path builds.
     */
    ReqAddToCustomerCart globleReqAddToCustomerCart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_product_details, container, false);
        setHasOptionsMenu(true);

        initControls();

        return v;
    }

    private void initControls() {
        title = getActivity().getString(R.string.app_name);

        mProductName = v.findViewById(R.id.product_details_tv_product_name);
        mProductPrice = v.findViewById(R.id.product_details_tv_product_price);
        mProductInfoDetails = v.findViewById(R.id.product_details_tv_product_info_details);
        mAddToCart = v.findViewById(R.id.product_details_tv_add_to_cart);
        product_details_iv_product = v.findViewById(R.id.product_details_iv_product);

        dialogLoading = new DialogLoading(getContext());
        myApp = (MyApp) getActivity().getApplicationContext();

        product_details_iv_product.setOnClickListener(this);
        mAddToCart.setOnClickListener(this);

        // Runs last because it fills the views found above. Without a "product_details" argument,
        // they keep their layout defaults.
        getArgs();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.product_details_tv_add_to_cart:
                // Only signed-in customers can add items. Others get a warning created with the
                // Constants.NOT_USER type.
                if (myApp.getIsLogin()) {
                    getCustomerCart();
                } else {
                    new DialogWarning((AppCompatActivity) getActivity(), getActivity().getString(R.string.msg_not_user), Constants.NOT_USER).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A 200 reply means the customer already has a cart, and its id becomes the quote id for a
     * direct add. Any other code is taken as no cart and leads to createCustomerCart. The dialog
     * stays open across the next requests.
     */
    private void getCustomerCart() {
        dialogLoading.show();
        ApiClient.getClient().create(ApiInterface.class).GetCustomerCartInfo(Constants.CONTENT_TYPE, Constants.BEARER + myApp.getToken()).enqueue(new Callback<GetCartID>() {
            @Override
            public void onResponse(Call<GetCartID> call, Response<GetCartID> response) {
                Log.d("pjoijo", "" + response.code());
                if (response.code() == 200) {
                    // Set before the call, because handelFirstItemOnCart reads the flag to pick
                    // the direct add.
                    firstItemOnCart = false;
                    GetCartID getCartID = response.body();
                    // The id is turned into a string, so an id of 57 becomes "57".
                    handelFirstItemOnCart("" + getCartID.getId());
                } else {
                    firstItemOnCart = true;
                    createCustomerCart();
                }
            }

            @Override
            public void onFailure(Call<GetCartID> call, Throwable t) {
                Log.d("pjoijo", "" + t.getMessage());
                dialogLoading.dismiss();
            }
        });
    }

    // For a new cart the item is added, the cart's first item is then removed and the item added again
    void handelFirstItemOnCart(final String body) {
        // body is the cart id as text, as the caller passed it.
        dialogLoading.show();
        if (firstItemOnCart) {
            ApiInterface ai = ApiClient.getClient().create(ApiInterface.class);
            ReqAddToCustomerCart reqAddToCustomerCart = new ReqAddToCustomerCart();
            final ReqCartItemWithoutItemID reqCartItemWithoutItemID = new ReqCartItemWithoutItemID();
            reqCartItemWithoutItemID.setSku(item.getSku());
            reqCartItemWithoutItemID.setQty(1);
            // Double-quote characters are stripped, so a body of "\"12\"" gives the quote id 12.
            reqCartItemWithoutItemID.setQuote_id(body.toString().replace("\"", ""));
            reqAddToCustomerCart.setCartItem(reqCartItemWithoutItemID);

            globleReqAddToCustomerCart = reqAddToCustomerCart;
            call = ai.AddItemToCustomerCart(Constants.CONTENT_TYPE, Constants.BEARER + myApp.getToken(), reqAddToCustomerCart);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Log.d("rkepjopj", "" + response.code());
                    // The dialog is closed as soon as the first add answers, even when the 200
                    // path goes on with getList and removeItemFromCart.
                    dialogLoading.dismiss();
                    if (response.code() == 200) {
                        ReqUpdateCart reqUpdateCart = new ReqUpdateCart();
                        ReqCartItem reqCartItem = new ReqCartItem();
                        reqCartItem.setQuote_id(reqCartItemWithoutItemID.getQuote_id());
                        // The quantity is 1 minus 1, which is 0.
                        reqCartItem.setQty(reqCartItemWithoutItemID.getQty() - 1);
                        // The product id is only a first value. getList replaces it with the id of
                        // the first item in the cart before the delete.
                        reqCartItem.setItem_id(item.getId());
                        reqCartItem.setSku(reqCartItemWithoutItemID.getSku());
                        reqUpdateCart.setCartItem(reqCartItem);

                        getList(reqUpdateCart, body);
                    } else {
                        new DialogWarning((AppCompatActivity) getActivity(), getActivity().getString(R.string.not_availble)).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d("rkepjopj", "" + t.getMessage());
                    dialogLoading.dismiss();
                }
            });

        } else {
            addToCart(body);
        }
    }

    /**
     * Fetches the customer's cart items, always with the language "en". The first item's id goes
     * into the update request, and that item is then deleted. A 200 reply must therefore hold at
     * least one item. Any other code or a failure closes the dialog and the chain stops.
     */
    public void getList(final ReqUpdateCart reqUpdateCart, final String body) {
        ApiInterface ai = ApiClient.getClient().create(ApiInterface.class);
        ai.GetNewCustomerCartItem(Constants.CONTENT_TYPE, Constants.BEARER + myApp.getToken(), "en").enqueue(new Callback<ArrayList<Cart>>() {
            @Override
            public void onResponse(Call<ArrayList<Cart>> call, Response<ArrayList<Cart>> response) {
                Log.d("ergereg", "" + response.code());
                if (response.code() == 200) {
                    reqUpdateCart.getCartItem().setItem_id(String.valueOf(response.body().get(0).getItem_id()));
                    removeItemFromCart(reqUpdateCart, body);
                } else {

                    dialogLoading.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Cart>> call, Throwable t) {
                Log.d("ergereg", "" + t.getMessage());
                dialogLoading.dismiss();
            }
        });
    }

    private void removeItemFromCart(ReqUpdateCart reqUpdateCart, final String body) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The item id is sent both in the request path and inside the update body.
        apiInterface.DeleteItemToCustomerCart(Constants.CONTENT_TYPE, Constants.BEARER + myApp.getToken(), String.valueOf(reqUpdateCart.getCartItem().getItem_id()), reqUpdateCart).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("jojojre", "" + response.code());
                if (response.code() == 200) {
                    // The same item is added again only after the removal has succeeded.
                    addToCart(body);
                } else {
                    dialogLoading.dismiss();
                    if (getActivity() != null)
                        new DialogWarning((AppCompatActivity) getActivity(), getActivity().getString(R.string.lbl_error)).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("jojojre", "" + t.getMessage());
                dialogLoading.dismiss();
                if (getActivity() != null)
                    new DialogWarning((AppCompatActivity) getActivity(), getActivity().getString(R.string.lbl_error)).show();
            }
        });
    }

    /**
     * Sends one unit of the product's sku to the cart named by body, with the quotes stripped as
     * in the new-cart path. A 200 reply opens the cart screen, and any other code shows the
     * not-available warning. The dialog closes in both cases.
     */
    private void addToCart(final String body) {
        ApiInterface ai = ApiClient.getClient().create(ApiInterface.class);
        ReqAddToCustomerCart reqAddToCustomerCart = new ReqAddToCustomerCart();
        ReqCartItemWithoutItemID reqCartItemWithoutItemID = new ReqCartItemWithoutItemID();
        reqCartItemWithoutItemID.setSku(item.getSku());
        reqCartItemWithoutItemID.setQty(1);
        reqCartItemWithoutItemID.setQuote_id(body.toString().replace("\"", ""));
        reqAddToCustomerCart.setCartItem(reqCartItemWithoutItemID);
        call = ai.AddItemToCustomerCart(Constants.CONTENT_TYPE, Constants.BEARER + myApp.getToken(), reqAddToCustomerCart);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("rkepjopj", "" + response.code());
                if (response.code() == 200) {
                    new FragmentHelper().fragmentReplacer(getActivity(), new CartFragment());
                } else {
                    new DialogWarning((AppCompatActivity) getActivity(), getActivity().getString(R.string.not_availble)).show();
                }
                dialogLoading.dismiss();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("rkepjopj", "" + t.getMessage());
                dialogLoading.dismiss();
            }
        });

    }

    /**
     * A 200 reply body is read as text and passed on as the new cart's id.
     */
    private void createCustomerCart() {
        dialogLoading.show();
        ApiClient.getClient().create(ApiInterface.class).CreateCustomerCartInfo(Constants.CONTENT_TYPE, Constants.BEARER + myApp.getToken()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("pjoijo", "" + response.code());
                if (response.code() == 200) {
                    try {
                        // handelFirstItemOnCart reads firstItemOnCart, which is still true here
                        // from getCustomerCart's else branch, so it takes the add, delete and add
                        // again path. It does so because the flag is only cleared after this call.
                        handelFirstItemOnCart(response.body().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Cleared after the new-cart path has started, so a later add does not take
                    // that path again before getCustomerCart sets the flag once more.
                    firstItemOnCart = false;
                } else {
                    firstItemOnCart = true;
                    // A cart that can't be created ends the add with an error.
                    dialogLoading.dismiss();
                    if (getActivity() != null)
                        new DialogWarning((AppCompatActivity) getActivity(), getActivity().getString(R.string.lbl_error)).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("pjoijo", "" + t.getMessage());
                dialogLoading.dismiss();
            }
        });
    }

    /**
     * Runs only when the "product_details" Serializable is present. The thumbnail path comes from
     * "product_details_thumb". onResume is called here so the toolbar shows the product name as
     * soon as it is known.
     */
    private void getArgs() {
        if (getArguments() != null) {
            if (getArguments().getSerializable("product_details") != null) {
                item = (ProductsListByCategory) getArguments().getSerializable("product_details");
                thumbUrl = getArguments().getString("product_details_thumb");
                title = item.getName();
                onResume();
                setController();
            }
        }
    }

    /**
     * The price is formatted through MyHelper, and the image loads from the media base address
     * followed by thumbUrl. The description is rendered as HTML. When it is null, the layout's own
     * text stays.
     */
    private void setController() {
        mProductName.setText(item.getName());
        mProductPrice.setText(MyHelper.PriceFormatter(item.getPrice(), getActivity()));
        Glide.with(getActivity()).load("http://shop.example/pub/media/catalog/product" + thumbUrl).into(product_details_iv_product);

        if (item.getDescription() != null) {
            // The Html.fromHtml overload that takes flags exists from API 24. Older devices use
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mProductInfoDetails.setText(Html.fromHtml("" + item.getDescription(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                mProductInfoDetails.setText(Html.fromHtml("" + item.getDescription()));
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_edit).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the product name, or the app name before arguments are read, and turns on the back
        // icon.
        MyHelper.setToolBarTitle((MainActivity) getActivity(), title);
        MyHelper.changeToolBarIconBack(getActivity(), true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // call stays null until an add request has been made. In that case the exception is caught
        // and printed.
        try {
            call.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
