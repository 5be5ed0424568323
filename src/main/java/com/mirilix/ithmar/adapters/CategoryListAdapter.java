/*
 * Shows top-level categories with their name and image, and opens SubCategoryFragment with a
 * category's children when its row is tapped. A category with no children shows a generic error
 * dialog instead of navigating.
 */
package com.mirilix.ithmar.adapters;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mirilix.ithmar.R;
import com.mirilix.ithmar.model.response.CategoryList;
import com.mirilix.ithmar.ui.dialog.DialogWarning;
import com.mirilix.ithmar.ui.fragments.SubCategoryFragment;
import com.mirilix.ithmar.utility.FragmentHelper;
import com.mirilix.ithmar.utility.TextViewCustom;

import java.util.List;

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.ViewHolder> {
    private List<CategoryList> categoryLists;
    private AppCompatActivity activity;

    public CategoryListAdapter(AppCompatActivity activity, List<CategoryList> categoryLists) {
        this.categoryLists = categoryLists;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_shopping, parent, false);

        return new ViewHolder(itemView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextViewCustom name;
        ImageView cover;
        View view;

        public ViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.list_item_shopping_image_thumb);
            name = itemView.findViewById(R.id.list_item_shopping_tv_title);
            view = itemView.findViewById(R.id.list_item_shopping_layout);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Both binding and the click handler look the category up through getAdapterPosition(), so
        // a tap acts on the row's current entry.
        holder.name.setText(categoryLists.get(holder.getAdapterPosition()).getName());

        Glide.with(activity).load(categoryLists.get(holder.getAdapterPosition()).getImage()).into(holder.cover);


        //to get Sub-category
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty child list is the only case that stops navigation; a null list would
                // throw here.
                if (categoryLists.get(holder.getAdapterPosition()).getChildren_data().size() < 1) {//if the list do not have sub-category

                    DialogWarning dialogWarning = new DialogWarning(activity, activity.getString(R.string.lbl_error));
                    dialogWarning.show();
                } else {
                    // The child list is passed as a Serializable, together with the parent's image
                    // URL and name, for the next screen.
                    Bundle bundle = new Bundle();
                    // These bundle keys must match what SubCategoryFragment reads.
                    bundle.putSerializable("category_Lists", categoryLists.get(holder.getAdapterPosition()).getChildren_data());//send list to next page
                    bundle.putString("Subcategory_thumb_url", categoryLists.get(holder.getAdapterPosition()).getImage());//send image_url
                    bundle.putString("Subcategory_title", categoryLists.get(holder.getAdapterPosition()).getName());//send title

                    FragmentHelper fragmentHelper = new FragmentHelper();
                    fragmentHelper.fragmentAdderWithBundle(activity, new SubCategoryFragment(), bundle);

                }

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


    /**
     * View type equals position, so holders are not reused between rows.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
