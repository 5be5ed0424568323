/*
 * Lists products with their name, formatted price and catalog image, and opens
 * ProductDetailsFragment for the tapped product. When the adapter is built with a DialogSearch, as
 * for search results, the tap also dismisses that dialog.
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
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.mirilix.ithmar.R;
import com.mirilix.ithmar.model.response.ProductsListByCategory;
import com.mirilix.ithmar.ui.dialog.DialogSearch;
import com.mirilix.ithmar.ui.fragments.ProductDetailsFragment;
import com.mirilix.ithmar.utility.FragmentHelper;
import com.mirilix.ithmar.utility.MyHelper;
import com.mirilix.ithmar.utility.TextViewCustom;
import com.mirilix.ithmar.utility.TextViewCustomBold;

import java.util.ArrayList;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ViewHolder> {
    private ArrayList<ProductsListByCategory> searchProduct;
    /**
     * Null when the two-argument constructor is used; the click handler checks for that.
     */
    private DialogSearch dialogSearch;
    private AppCompatActivity activity;

    public ProductListAdapter(AppCompatActivity activity, ArrayList<ProductsListByCategory> searchProduct, DialogSearch dialogSearch) {
        this.searchProduct = searchProduct;
        this.dialogSearch = dialogSearch;
        this.activity = activity;
    }

    /**
     * Leaves dialogSearch null, so a tap only navigates.
     */
    public ProductListAdapter(AppCompatActivity activity, ArrayList<ProductsListByCategory> searchProduct) {
        this.searchProduct = searchProduct;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_product_list, parent, false);

        return new ViewHolder(itemView);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextViewCustom title;
        TextViewCustomBold price;
        LinearLayout view;

        ViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.product_list_item_iv_thumb);
            title = itemView.findViewById(R.id.product_list_item_tv_title);
            price = itemView.findViewById(R.id.product_list_item_tv_price);
            view = itemView.findViewById(R.id.list_item_product_list_layout);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        holder.title.setText(searchProduct.get(holder.getAdapterPosition()).getName());

        holder.price.setText(MyHelper.PriceFormatter(searchProduct.get(holder.getAdapterPosition()).getPrice(), activity));

        // As with the cart thumbnails, the image path is appended straight to the catalog base URL
        // with no separator.
        Glide.with(activity).load("http://shop.example/pub/media/catalog/product" + searchProduct.get(holder.getAdapterPosition()).getImage()).into(holder.cover);

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The whole product is passed as a Serializable, with its image path added
                // separately. That path is the raw relative one, not the full URL built for the
                // thumbnail.
                bundle.putSerializable("product_details", searchProduct.get(holder.getAdapterPosition()));
                bundle.putString("product_details_thumb", searchProduct.get(holder.getAdapterPosition()).getImage());

                FragmentHelper fragmentHelper = new FragmentHelper();
                fragmentHelper.fragmentReplacerWithBundle(activity, new ProductDetailsFragment(), bundle);

                // The fragment is replaced before the dialog is dismissed, and the dismiss is
                // skipped when no dialog was given.
                if (dialogSearch != null) {
                    dialogSearch.dismiss();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return searchProduct.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are never shared between rows.
        return position;
    }
}
