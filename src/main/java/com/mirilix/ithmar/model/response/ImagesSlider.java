package com.mirilix.ithmar.model.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One slide of the home slider: its image and the products it shows.
 */
public class ImagesSlider implements Serializable {

    private String image_url;
    /**
     * The products reuse the category list model; null when the slide carries none.
     */
    private ArrayList<ProductsListByCategory> product_details;

    public String getImage_url() {
        return image_url;
    }

    public ArrayList<ProductsListByCategory> getProduct_details() {
        return product_details;
    }
}
