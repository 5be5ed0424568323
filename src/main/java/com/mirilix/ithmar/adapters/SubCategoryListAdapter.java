/*
 * Shows sub-categories in a RecyclerView, each row with a Glide-loaded image and a name, and hands
 * the tapped category to a new product list fragment. The adapter holds the caller's list by
 * reference, so later changes show once the caller notifies the adapter. Binding and the tap
 * handler both index that list by the holder's current adapter position.
 */
package com.mirilix.ithmar.adapters;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mirilix.ithmar.R;
import com.mirilix.ithmar.model.response.CategoryList;
import com.mirilix.ithmar.ui.fragments.ProductListFragment;
import com.mirilix.ithmar.utility.FragmentHelper;
import com.mirilix.ithmar.utility.TextViewCustom;

import java.util.List;

public class SubCategoryListAdapter extends RecyclerView.Adapter<SubCategoryListAdapter.ViewHolder> {
    /**
     * Shared with the caller, not copied; its size is the row count.
     */
    private List<CategoryList> categoryLists;
    /**
     * Lifecycle owner for Glide loads and the host handed to FragmentHelper on a tap.
     */
    private AppCompatActivity activity;

    public SubCategoryListAdapter(AppCompatActivity activity, List<CategoryList> categoryLists) {
        this.categoryLists = categoryLists;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing the parent keeps the row's layout params, while attachToRoot false leaves adding
        // the row to RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_sub_category, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.name.setText(categoryLists.get(holder.getAdapterPosition()).getName());
        // When the image load fails, the thumbnail drawable is shown instead.
        Glide.with(activity)
                .load(categoryLists.get(holder.getAdapterPosition()).getImage())
                .apply(new RequestOptions()
                        .error(R.drawable.thumbnail))
                .into(holder.cover);
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The item is looked up when the tap happens, not captured at bind time.
                Bundle bundle = new Bundle();
                bundle.putString("product_list_name", categoryLists.get(holder.getAdapterPosition()).getName());
                bundle.putString("product_list_id", categoryLists.get(holder.getAdapterPosition()).getId());
                // Each tap builds a new ProductListFragment that gets the category name and id
                // under the two keys above.
                new FragmentHelper().fragmentReplacerWithBundle(activity, new ProductListFragment(), bundle);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categoryLists.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Finds the three row views once per inflated row, so later binds reuse them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextViewCustom name;
        View view;

        ViewHolder(View itemView) {
            super(itemView);

            cover = itemView.findViewById(R.id.list_item_sub_iv_thumb);
            name = itemView.findViewById(R.id.list_item_sub_tv_title);
            view = itemView.findViewById(R.id.list_item_sub_layout);
        }

    }

}
