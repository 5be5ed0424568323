/*
 * Shows the subcategories of a category in a two-column grid under the category's image and title,
 * all taken from the fragment arguments with no network request. onCreateView inflates the layout,
 * and initControllers binds the views before getArgs reads the bundle, so each view exists when it
 * is filled. The grid is built only when a serialized subcategory list is present, and the image
 * is loaded with Glide only when a thumbnail URL is given.
 */
package com.mirilix.ithmar.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mirilix.ithmar.R;
import com.mirilix.ithmar.adapters.SubCategoryListAdapter;
import com.mirilix.ithmar.model.response.CategoryList;
import com.mirilix.ithmar.ui.dialog.DialogLoading;
import com.mirilix.ithmar.utility.MyHelper;
import com.mirilix.ithmar.utility.TextViewCustom;

import java.util.List;

public class SubCategoryFragment extends Fragment {


    View view;
    RecyclerView mRecyclerView;
    ImageView mCategoryThumb;
    TextViewCustom mTitle;
    DialogLoading  dialogLoading;
    /**
     * Set from the "category_Lists" argument and handed unchanged to the grid adapter.
     */
    List<CategoryList> categoryList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    view=inflater.inflate(R.layout.fragment_sub_category,container,false);
    setHasOptionsMenu(true);
    initControllers();
    return view;
    }

    /**
     * Each argument is handled on its own: a missing list leaves the grid empty and a missing
     * thumbnail leaves the image unset. The title is always set from "Subcategory_title", even
     * when that key is absent.
     */
    private void getArgs() {


        if(getArguments()!=null)
        {
            if(getArguments().getSerializable("category_Lists")!=null)
            {
                // The unchecked cast assumes the bundle holds a List of CategoryList; any other
                // serialized type fails with a ClassCastException.
                categoryList= (List<CategoryList>) getArguments().getSerializable("category_Lists");
                setController();
            }
            if(getArguments().getString("Subcategory_thumb_url")!=null)
            {
                Glide.with(getActivity()).load(""+getArguments().getString("Subcategory_thumb_url")).into(mCategoryThumb);
            }
            mTitle.setText(getArguments().getString("Subcategory_title"));

        }
    }

    private void setController() {

        // Two columns per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),2));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(new SubCategoryListAdapter((AppCompatActivity)getActivity(),categoryList));
       // Stops the grid from taking part in nested scrolling.
       mRecyclerView.setNestedScrollingEnabled(false);

    }

    /**
     * Binds the views first because getArgs writes into them straight away.
     */
    private void initControllers() {
        mRecyclerView=view.findViewById(R.id.subcategory_fragment_rv);
        mCategoryThumb=view.findViewById(R.id.subcategory_fragment_shopping_image_thumb);
        mTitle=view.findViewById(R.id.subcategory_fragment_tv_title);
        dialogLoading=new DialogLoading(getActivity());
        getArgs();

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_edit).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes false to the toolbar helper, where the list, profile and detail screens pass
        // true.
        MyHelper.changeToolBarIconBack(getActivity(),false);
    }
}
