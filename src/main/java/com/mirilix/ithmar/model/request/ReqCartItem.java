package com.mirilix.ithmar.model.request;

import java.io.Serializable;

/**
 * One cart line to update or delete, named by its item id.
 */
public class ReqCartItem implements Serializable {

    /**
     * item_id is a string here though Cart returns it as an int, so it has to be converted when
     * sent back.
     */
    private String item_id;
    private String sku;
    private int qty;
    private String quote_id;

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public void setQuote_id(String quote_id) {
        this.quote_id = quote_id;
    }
}
