/*
 * Lists the cart lines with name, formatted price, quantity and thumbnail, and gives each row
 * plus, minus and remove buttons. Each button builds a ReqUpdateCart with the line's quote id, new
 * quantity, item id and SKU, and sends it through Retrofit with a bearer token from MyApp. While a
 * request runs, that button is swapped for its spinner. The adapter never changes cartShopping or
 * the counter text itself, so a new quantity appears only after a 200 response calls
 * mCallBack.updateMyCartShopping(). Other codes show a DialogWarning, and network failures are
 * only logged.
 */
package com.mirilix.ithmar.adapters;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.mirilix.ithmar.R;
import com.mirilix.ithmar.interfaces.CallBack;
import com.mirilix.ithmar.model.request.ReqCartItem;
import com.mirilix.ithmar.model.request.ReqUpdateCart;
import com.mirilix.ithmar.model.response.Cart;
import com.mirilix.ithmar.serviceHelper.ApiClient;
import com.mirilix.ithmar.serviceHelper.ApiInterface;
import com.mirilix.ithmar.ui.dialog.DialogWarning;
import com.mirilix.ithmar.utility.Constants;
import com.mirilix.ithmar.utility.MyApp;
import com.mirilix.ithmar.utility.MyHelper;
import com.mirilix.ithmar.utility.TextViewCustom;
import com.mirilix.ithmar.utility.TextViewCustomBold;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CartShoppingAdapter extends RecyclerView.Adapter<CartShoppingAdapter.ViewHolder> {
    private ArrayList<Cart> cartShopping;
    private AppCompatActivity activity;
    MyApp myApp;
    /**
     * Called only after a 200 response from an update or delete request.
     */
    private CallBack mCallBack;

    public CartShoppingAdapter(AppCompatActivity activity, ArrayList<Cart> cartShopping, MyApp myApp, CallBack mCallBack) {
        this.cartShopping = cartShopping;
        this.activity = activity;
        this.myApp = myApp;
        this.mCallBack = mCallBack;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_cart, parent, false);

        return new ViewHolder(itemView);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView cover, plus, mince;
        TextViewCustom title, counter;
        TextViewCustomBold price;
        View view;
        ProgressBar progressBarP, progressBarM, progressBarR;
        Button remove;

        ViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.list_item_cart_thumb);
            title = itemView.findViewById(R.id.list_item_cart_tv_cart_name);
            price = itemView.findViewById(R.id.list_item_cart_tv_cart_price);
            counter = itemView.findViewById(R.id.list_item_cart_tv_counter);
            plus = itemView.findViewById(R.id.list_item_cart_iv_plus);
            mince = itemView.findViewById(R.id.list_item_cart_iv_mince);
            remove = itemView.findViewById(R.id.list_item_cart_iv_remove);
            progressBarP = itemView.findViewById(R.id.list_item_cart_progress_p);
            progressBarM = itemView.findViewById(R.id.list_item_cart_progress_m);
            progressBarR = itemView.findViewById(R.id.list_item_cart_progress_r);
            view = itemView.findViewById(R.id.list_item_cart_layout);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        // Binding looks the line up through getAdapterPosition(), and the click handlers do the
        // same at click time, so a tap acts on the row's current line rather than the position it
        // was bound at.
        holder.title.setText(cartShopping.get(holder.getAdapterPosition()).getName());

        holder.price.setText(MyHelper.PriceFormatter(String.valueOf(cartShopping.get(holder.getAdapterPosition()).getPrice()), activity));

        holder.counter.setText(String.valueOf(cartShopping.get(holder.getAdapterPosition()).getQty()));

        // The thumbnail path is appended to the fixed catalog URL with no separator, so it must
        // start with its own slash.
        Glide.with(activity).load("http://shop.example/pub/media/catalog/product" +
                cartShopping.get(holder.getAdapterPosition()).getThumb_image()).into(holder.cover);

        holder.mince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard reads the counter text, so a count of 1 sends nothing, and a count of
                // 3 sends a request for quantity 2. Counter text that is not a number would throw
                // NumberFormatException.
                if (Integer.parseInt(holder.counter.getText().toString()) > 1) {
                    ReqUpdateCart reqUpdateCart = new ReqUpdateCart();

                    ReqCartItem reqCartItem = new ReqCartItem();
                    reqCartItem.setQuote_id(cartShopping.get(holder.getAdapterPosition()).getQuote_id());

                    // The new quantity comes from the model's getQty(), not from the counter text,
                    // which is never updated after the request.
                    reqCartItem.setQty(cartShopping.get(holder.getAdapterPosition()).getQty() - 1);
                    reqCartItem.setItem_id(String.valueOf(cartShopping.get(holder.getAdapterPosition()).getItem_id()));
                    reqCartItem.setSku(cartShopping.get(holder.getAdapterPosition()).getSku());

                    reqUpdateCart.setCartItem(reqCartItem);

                    minceShoppingCart(reqUpdateCart, holder.counter, holder.progressBarM, holder.mince);
                }
            }
        });

        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReqUpdateCart reqUpdateCart = new ReqUpdateCart();

                ReqCartItem reqCartItem = new ReqCartItem();
                reqCartItem.setQuote_id(cartShopping.get(holder.getAdapterPosition()).getQuote_id());

                // No upper limit is checked here; the server decides, and a non-200 reply shows
                // the not-available warning.
                reqCartItem.setQty(cartShopping.get(holder.getAdapterPosition()).getQty() + 1);
                reqCartItem.setItem_id(String.valueOf(cartShopping.get(holder.getAdapterPosition()).getItem_id()));
                reqCartItem.setSku(cartShopping.get(holder.getAdapterPosition()).getSku());

                reqUpdateCart.setCartItem(reqCartItem);

                plusShoppingCart(reqUpdateCart, holder.counter, holder.progressBarP, holder.plus);
            }
        });

        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReqUpdateCart reqUpdateCart = new ReqUpdateCart();

                ReqCartItem reqCartItem = new ReqCartItem();
                reqCartItem.setQuote_id(cartShopping.get(holder.getAdapterPosition()).getQuote_id());

                // The body repeats the minus-path fields, including quantity minus one, but it is
                // sent to the delete endpoint.
                reqCartItem.setQty(cartShopping.get(holder.getAdapterPosition()).getQty() - 1);
                reqCartItem.setItem_id(String.valueOf(cartShopping.get(holder.getAdapterPosition()).getItem_id()));
                reqCartItem.setSku(cartShopping.get(holder.getAdapterPosition()).getSku());
                reqUpdateCart.setCartItem(reqCartItem);


                DeleteItemFromCart(reqUpdateCart, holder.progressBarR, holder.remove);

            }
        });


    }

    /**
     * Sends the decreased quantity. The button stays hidden behind its spinner until a response or
     * failure arrives, so a second tap cannot send a duplicate request in the meantime.
     */
    private void minceShoppingCart(ReqUpdateCart reqUpdateCart, final TextViewCustom counter, final ProgressBar progressBar, final
    ImageView imageView) {

        progressBar.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        // The item id for the request path is read back from the body just built, so the path and
        // the body always name the same line.
        Call<ResponseBody> call = apiService.UpdateItemToCustomerCart(Constants.CONTENT_TYPE, Constants.BEARER + myApp.getToken(), String.valueOf(reqUpdateCart.getCartItem().getItem_id()), reqUpdateCart);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {


                Log.d("jojojre", response.code() + "");
                // The spinner is cleared for every response code before the code is checked.
                progressBar.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                if (response.code() == 200) {

                    mCallBack.updateMyCartShopping();

                } else {
                    // Any non-200 code gets the same generic error text.
                    DialogWarning dialogWarning = new DialogWarning(activity, activity.getString(R.string.lbl_error));
                    dialogWarning.show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                // A failed network call shows no dialog; the row only returns to its idle state.
                Log.d("jojojre", "" + t.getMessage());
                progressBar.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);

            }
        });


    }

    /**
     * Follows the same flow as minceShoppingCart with the increased quantity; only the warning
     * text on a non-200 reply differs.
     */
    private void plusShoppingCart(ReqUpdateCart reqUpdateCart, final TextViewCustom counter, final ProgressBar progressBar, final
    ImageView imageView) {

        progressBar.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Call<ResponseBody> call = apiService.UpdateItemToCustomerCart(Constants.CONTENT_TYPE, Constants.BEARER + myApp.getToken(), String.valueOf(reqUpdateCart.getCartItem().getItem_id()), reqUpdateCart);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {


                Log.d("jojojre", response.code() + "");
                progressBar.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                if (response.code() == 200) {

                    mCallBack.updateMyCartShopping();

                } else {
                    DialogWarning dialogWarning = new DialogWarning(activity, activity.getString(R.string.not_availble));
                    dialogWarning.show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                Log.d("jojojre", "" + t.getMessage());
                progressBar.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);

            }
        });


    }

    /**
     * Unlike plus and minus, the spinner and button are switched back only when the request fails;
     * otherwise the row changes when the callback reloads the cart.
     */
    private void DeleteItemFromCart(ReqUpdateCart reqUpdateCart, final ProgressBar progressBar, final Button button) {
        progressBar.setVisibility(View.VISIBLE);
        button.setVisibility(View.GONE);

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        // Uses the delete endpoint with the same headers, path id and body shape as the update
        // calls.
        Call<ResponseBody> call = apiService.DeleteItemToCustomerCart(Constants.CONTENT_TYPE, Constants.BEARER + myApp.getToken(), String.valueOf(reqUpdateCart.getCartItem().getItem_id()), reqUpdateCart);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {


                Log.d("jojojre", response.code() + "");

                if (response.code() == 200) {

                    mCallBack.updateMyCartShopping();

                } else {
                    DialogWarning dialogWarning = new DialogWarning(activity, activity.getString(R.string.lbl_error));
                    dialogWarning.show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                Log.d("jojojre", "" + t.getMessage());
                progressBar.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);

            }
        });


    }


    @Override
    public int getItemCount() {
        // One row per cart line in the list passed to the constructor.
        return cartShopping.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so holders are never reused across positions.
        return position;
    }


}
