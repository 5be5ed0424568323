/*
 * Searches products by a typed query and lists the results with a count line above them. The
 * SearchView listener sends a request only when the query is submitted, not on each keystroke.
 * getSearch picks the language from the device locale, shows the loading dialog and sends the
 * query. Its callback passes a non-null list to setRecyclerview, which rebuilds the adapter and
 * writes the result count. The search view is read again when the label is built, so the label
 * shows the query text as it stands when the answer arrives.
 */
package com.mirilix.ithmar.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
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
import com.mirilix.ithmar.ui.dialog.DialogLoading;
import com.mirilix.ithmar.utility.TextViewCustomBold;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.mirilix.ithmar.utility.Constants.AR;
import static com.mirilix.ithmar.utility.Constants.BEARER;
import static com.mirilix.ithmar.utility.Constants.CONTENT_TYPE;
import static com.mirilix.ithmar.utility.Constants.EN;

public class SearchFragment extends Fragment {

    View view;
    RecyclerView mRecyclerview;
    SearchView mSearchView;
    TextViewCustomBold mTextview;
    DialogLoading dialogLoading;

    /**
     * Holds the results of the most recent search; never null after a successful callback.
     */
    ArrayList<ProductsListByCategory> searchProduct;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_search,container,false);
        setHasOptionsMenu(true);
        initObject();
        return view;
    }

    private void initObject() {
        mRecyclerview=view.findViewById(R.id.search_recycler_view);
        mSearchView=view.findViewById(R.id.search_searchview);
        mTextview=view.findViewById(R.id.search_tv);
        dialogLoading=new DialogLoading(getActivity());
        // Opens the search field expanded instead of as an icon, so the user can type at once.
        mSearchView.setIconified(false);

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the SearchView to do its default submit handling after
                // the request is started.
                getSearch(query); return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does nothing; only a submit triggers a search.
                return false;
            }
        });
    }

    private void getSearch(String s) {
        ApiInterface apiInterface= ApiClient.getClient().create(ApiInterface.class);
        String mLang=EN;
        // As in the category list, any language other than English sends AR, so a device in "de"
        // searches in Arabic.
        if(Locale.getDefault().getLanguage().equals(EN))
            mLang=EN;
        else mLang=AR;
        dialogLoading.show();
        apiInterface.GetProductsListSearch(CONTENT_TYPE,BEARER+"YOUR_API_TOKEN",s,mLang).enqueue(new Callback<ArrayList<ProductsListByCategory>>() {
            @Override
            public void onResponse(Call<ArrayList<ProductsListByCategory>> call, Response<ArrayList<ProductsListByCategory>> response) {
                Log.d("hytjnry","" + response.code());
                // A non-success answer has no body and counts as no results.
                searchProduct=response.body()!=null?response.body():new ArrayList<ProductsListByCategory>();
                // Removes focus from the search field once results arrive.
                mSearchView.clearFocus();
                setRecyclerview(searchProduct);
                dialogLoading.dismiss();

            }

            @Override
            public void onFailure(Call<ArrayList<ProductsListByCategory>> call, Throwable t) {
                // A network failure clears no list; it only rewrites the label with a zero count,
                // leaving any earlier results on screen.
                mTextview.setText(getActivity().getString(R.string.lbl_search1)+" 0 "+getActivity().getString(R.string.lbl_search2)+""+mSearchView.getQuery());
                Log.d("hytjnry","" + t.getMessage());
                dialogLoading.dismiss();

            }
        });

    }

    /**
     * Replaces the adapter with a new one for every search, then writes the count; for three
     * results and the query "rice" the label reads lbl_search1 + "3" + lbl_search2 + "rice".
     */
    private void setRecyclerview(ArrayList<ProductsListByCategory> productsListByCategories) {
        mRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerview.setItemAnimator(new DefaultItemAnimator());
        mRecyclerview.setAdapter(new ProductListAdapter((AppCompatActivity)getActivity(),productsListByCategories));

        mTextview.setText(getActivity().getString(R.string.lbl_search1)+productsListByCategories.size()+getActivity().getString(R.string.lbl_search2)+mSearchView.getQuery());

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_edit).setVisible(false);
        // Hides the toolbar search action because this screen has its own search field.
        menu.findItem(R.id.action_search).setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

}
