/*
 * Supplies slider pages to a PagerAdapter and loads each image with Glide. A slide linked to at
 * least one product shows a shop-now label, and tapping its image opens ProductDetailsFragment for
 * the first linked product. Slides without products ignore taps.
 */
package com.mirilix.ithmar.adapters;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mirilix.ithmar.R;
import com.mirilix.ithmar.model.response.ImagesSlider;
import com.mirilix.ithmar.ui.fragments.ProductDetailsFragment;
import com.mirilix.ithmar.utility.FragmentHelper;
import com.mirilix.ithmar.utility.TextViewCustomBold;

import java.util.ArrayList;

public class ImageSliderAdapter extends PagerAdapter {

    private ArrayList<ImagesSlider> mResources;
    private FragmentActivity mContext;

    public ImageSliderAdapter(FragmentActivity context, ArrayList<ImagesSlider> resources) {
        mContext = context;
        mResources = resources;
    }

    @Override
    public int getCount() {
        return mResources.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_image_slider, container, false);


        ImageView imageView = view.findViewById(R.id.list_item_shopping_image_thumb);
        TextViewCustomBold button = view.findViewById(R.id.list_item_shopping_now);

        // The label and the click handler test the same condition, so a visible label always means
        // a tap navigates.
        if (mResources.get(position).getProduct_details().size() > 0) {
            button.setVisibility(View.VISIBLE);

        } else {
            button.setVisibility(View.GONE);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is fixed when the page is created. Only the first product in the list
                // is sent, under the same keys ProductListAdapter uses.
                if (mResources.get(position).getProduct_details().size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("product_details", mResources.get(position).getProduct_details().get(0));
                    bundle.putString("product_details_thumb", mResources.get(position).getProduct_details().get(0).getImage());

                    FragmentHelper fragmentHelper = new FragmentHelper();
                    fragmentHelper.fragmentReplacerWithBundle(mContext, new ProductDetailsFragment(), bundle);
                }
            }
        });

        Glide.with(mContext).load(mResources.get(position).getImage_url()).into(imageView);

        // The inflated page must be added here and returned as the page key, because
        // isViewFromObject matches by identity and destroyItem removes this same view.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


}
