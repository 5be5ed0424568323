/*
 * A read-only view of one cart line as the server returns it. Gson fills the fields by name, and
 * only getters exist.
 */
package com.mirilix.ithmar.model.response;

import java.io.Serializable;

/**
 * One line of the customer's cart.
 */
public class Cart implements Serializable {

    /**
     * This is an int, while ReqCartItem takes item_id as a String, so the value has to be
     * converted when building that request.
     */
    private int item_id;
    private String sku;
    private int qty;
    private String name;
    private String price;
    private String quote_id;
    private String thumb_image;

    public int getItem_id() {
        return item_id;
    }

    public String getSku() {
        return sku;
    }

    public int getQty() {
        return qty;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getQuote_id() {
        return quote_id;
    }

    public String getThumb_image() {
        return thumb_image;
    }
}
