/*
 * Shows the products of one category in a vertical list. It works from the id and name passed in
 * the fragment arguments. onCreateView inflates the layout and initController binds the list and
 * loading dialog before getArgs runs, so the request and the toolbar title always find their views
 * ready. gitProductList sends the category request asynchronously, and its callback feeds
 * setRecyclerview, which builds a new adapter for each result. The title field is shared between
 * getArgs and onResume, so the toolbar shows the category name once arguments are read.
 */
package com.mirilix.ithmar.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.mirilix.ithmar.R;
import com.mirilix.ithmar.adapters.ProductListAdapter;
import com.mirilix.ithmar.model.response.ProductsListByCategory;
import com.mirilix.ithmar.serviceHelper.ApiClient;
import com.mirilix.ithmar.serviceHelper.ApiInterface;
import com.mirilix.ithmar.ui.activities.MainActivity;
import com.mirilix.ithmar.ui.dialog.DialogLoading;
import com.mirilix.ithmar.utility.MyHelper;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.mirilix.ithmar.utility.Constants.AR;
import static com.mirilix.ithmar.utility.Constants.BEARER;
import static com.mirilix.ithmar.utility.Constants.CONTENT_TYPE;
import static com.mirilix.ithmar.utility.Constants.EN;

public class ProductListFragment extends Fragment {


    View view;
    RecyclerView mRecyclerView;
    DialogLoading dialogLoading;
    /**
     * Shown as the toolbar title until getArgs replaces it with the name from the arguments.
     */
    String title="11";

    /**
     * Holds the last list returned by the server and is handed to the adapter in both callbacks.
     */
    ArrayList<ProductsListByCategory> searchProduct;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    view=inflater.inflate(R.layout.fragment_product_list,container,false);
    setHasOptionsMenu(true);
    initController();
    return view;
    }

    /**
     * Must run after the layout is inflated, since it looks up views in it, and it reads the
     * arguments last so the loading dialog already exists when the request starts.
     */
    private void initController() {
        mRecyclerView=view.findViewById(R.id.product_list_fragment_rv);
        dialogLoading=new DialogLoading(getActivity());
        getArgs();
    }

    private void getArgs() {

      // Only an argument bundle with a product_list_id starts a request; otherwise the list stays
      // empty and the title keeps its default.
      if(getArguments()!=null)
      {
          if(getArguments().getString("product_list_id")!=null)
          {
              title=getArguments().getString("product_list_name");
              // Runs the toolbar update again now that title holds the category name, since the
              // lifecycle call to onResume may already have used the older value.
              onResume();
              gitProductList(getArguments().getString("product_list_id"));

          }
      }
    }

    /**
     * Shows the loading dialog, then sends the category id and language to the server and fills
     * the list when the answer arrives; both callbacks dismiss the dialog.
     */
    private void gitProductList(String s) {
        ApiInterface apiInterface= ApiClient.getClient().create(ApiInterface.class);
        dialogLoading.show();

        String mLang=EN;
        // Any device language other than English selects Arabic, so a device set to "fr" sends AR.
        if(Locale.getDefault().getLanguage().equals(EN))
            mLang=EN;
        else mLang=AR;

        apiInterface.GetProductsListByCategory(CONTENT_TYPE,BEARER+"YOUR_API_TOKEN",s,mLang).enqueue(new Callback<ArrayList<ProductsListByCategory>>() {
            @Override
            public void onResponse(Call<ArrayList<ProductsListByCategory>> call, Response<ArrayList<ProductsListByCategory>> response) {
                Log.d("ioj3oig","" + response.code());
                // The body is taken without checking the response code, so a non-success answer
                // passes whatever body Retrofit produced to the adapter.
                searchProduct=response.body();
                setRecyclerview(searchProduct);
                dialogLoading.dismiss();
            }

            @Override
            public void onFailure(Call<ArrayList<ProductsListByCategory>> call, Throwable t) {
                Log.d("ioj3oig","" + t.getMessage());

                setRecyclerview(searchProduct);
                dialogLoading.dismiss();

            }
        });
    }

    /**
     * Sets a fresh layout manager, animator and adapter each time, replacing any earlier list
     * rather than updating it.
     */
    private void setRecyclerview(ArrayList<ProductsListByCategory> productsListByCategories) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(new ProductListAdapter((AppCompatActivity)getActivity(),productsListByCategories));

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the edit action, which ProfileFragment turns on, while this list is shown.
        menu.findItem(R.id.action_edit).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Casts the host to MainActivity, so this fragment must be hosted by that activity.
        MyHelper.setToolBarTitle((MainActivity)getActivity(),title);
        MyHelper.changeToolBarIconBack(getActivity(),true);
    }
}
