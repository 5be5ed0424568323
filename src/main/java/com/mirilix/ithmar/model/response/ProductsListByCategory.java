package com.mirilix.ithmar.model.response;

import java.io.Serializable;

/**
 * A product as listed in a category or a search.
 */
public class ProductsListByCategory implements Serializable {

    /**
     * id is a string here, unlike the int ids in Cart and CreateAccount.
     */
    private String id;
    private String sku;
    private String name;
    /**
     * price is a string, so parse it before arithmetic.
     */
    private String price;
    /**
     * A path under the catalog's media folder, starting with "/".
     */
    private String image;
    /**
     * HTML.
     */
    private String description;

    public String getId() {
        return id;
    }

    public String getSku() {
        return sku;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }
}
