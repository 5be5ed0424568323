/*
 * Full-screen product search dialog: onCreate builds the window, then initObject finds the views
 * and wires the search box so that submitting a query calls getSearch. getSearch shows a loading
 * dialog and sends the query with a language code to the product search endpoint. On a reply,
 * setRecyclerview installs a ProductListAdapter and writes a result count with the query echoed in
 * bold. On a network failure, a zero count is written instead. Every step uses the views found in
 * initObject, so onCreate must have run before any search.
 */
package com.mirilix.ithmar.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;

import com.mirilix.ithmar.R;
import com.mirilix.ithmar.adapters.ProductListAdapter;
import com.mirilix.ithmar.model.response.ProductsListByCategory;
import com.mirilix.ithmar.serviceHelper.ApiClient;
import com.mirilix.ithmar.serviceHelper.ApiInterface;
import com.mirilix.ithmar.utility.Constants;
import com.mirilix.ithmar.utility.TextViewCustom;
import com.mirilix.ithmar.utility.TextViewCustomBold;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogSearch extends Dialog {
    private AppCompatActivity activity;
    /**
     * Self-reference handed to the adapter, set in initObject.
     */
    private DialogSearch dialogSearch;
    private RecyclerView mRecyclerview;
    private SearchView mSearchView;
    private DialogLoading dialogLoading;
    private ArrayList<ProductsListByCategory> searchProduct;
    private TextViewCustom mTextview;
    private TextViewCustomBold mTextviewBold;


    public DialogSearch(AppCompatActivity activity) {
        super(activity);
        this.activity = activity;
    }

    private void initObject() {
        dialogSearch = this;
        mRecyclerview = findViewById(R.id.search_recycler_view);
        mSearchView = findViewById(R.id.search_searchview);
        mTextview = findViewById(R.id.search_tv);
        mTextviewBold = findViewById(R.id.search_tv_bold);
        // Created once here, then shown and dismissed around each request in getSearch.
        dialogLoading = new DialogLoading(activity);

        // Opening the search view expanded lets the user type without first tapping the search
        // icon.
        mSearchView.setIconified(false);

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                getSearch(query);
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone sends nothing; a request goes out only on submit.
                return false;
            }
        });
    }

    private void getSearch(String query) {
        dialogLoading.show();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        String lang;
        // Any device language other than the English code is sent as Arabic, e.g. a French device
        // falls back to Constants.AR.
        if (Locale.getDefault().getLanguage().equals(Constants.EN)) {
            lang = Constants.EN;
        } else {
            lang = Constants.AR;
        }
        // enqueue runs the request in the background and Retrofit delivers the callbacks on the
        // main thread, so the views can be updated directly in them.
        Call<ArrayList<ProductsListByCategory>> call = apiService.GetProductsListSearch(Constants.CONTENT_TYPE, Constants.BEARER + "YOUR_API_TOKEN", query, lang);
        call.enqueue(new Callback<ArrayList<ProductsListByCategory>>() {
            @Override
            public void onResponse(Call<ArrayList<ProductsListByCategory>> call, Response<ArrayList<ProductsListByCategory>> response) {
                Log.d("hytjnry", response.code()+"");

                // body() is null for non-success codes, which count as no results.
                searchProduct = response.body() != null ? response.body() : new ArrayList<ProductsListByCategory>();

                // Clearing focus takes the cursor out of the search box so the result list is in
                // view.
                mSearchView.clearFocus();

                // Each reply installs a new adapter rather than updating the old one, so results
                // from different queries never mix.
                setRecyclerview(searchProduct);
                dialogLoading.dismiss();
            }

            @Override
            public void onFailure(Call<ArrayList<ProductsListByCategory>> call, Throwable t) {
                // The failure path writes the count message with 0 and the current query but
                // leaves any earlier result list in place.
                mTextview.setText(activity.getString(R.string.lbl_search1) +" 0 "+  activity.getString(R.string.lbl_search2));
                mTextviewBold.setText(mSearchView.getQuery());
                Log.d("hytjnry", "" + t.getMessage());
                dialogLoading.dismiss();
            }
        });
    }

    private void setRecyclerview(ArrayList<ProductsListByCategory> searchProduct) {

        // With 3 results, the label reads lbl_search1, then 3, then lbl_search2.
        mRecyclerview.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerview.setItemAnimator(new DefaultItemAnimator());
        mRecyclerview.setAdapter(new ProductListAdapter(activity, searchProduct, dialogSearch));

        mTextview.setText(activity.getString(R.string.lbl_search1) + searchProduct.size() + activity.getString(R.string.lbl_search2));
        mTextviewBold.setText(mSearchView.getQuery());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.fragment_search);
        // Touches outside do not close the dialog; the back key still can.
        setCanceledOnTouchOutside(false);
        // The size is set after the content so the dialog fills the screen instead of wrapping its
        // content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Must come last, because its findViewById calls need the inflated layout.
        initObject();
    }
}
