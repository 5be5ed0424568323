package com.mirilix.ithmar.model.request;

import java.io.Serializable;

/**
 * A cart line to add, which has no item id until the server makes one.
 */
public class ReqCartItemWithoutItemID implements Serializable {

    private String sku;
    /**
     * qty is primitive, so it is sent as 0 when never set rather than left out.
     */
    private int qty;
    private String quote_id;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public String getQuote_id() {
        return quote_id;
    }

    public void setQuote_id(String quote_id) {
        this.quote_id = quote_id;
    }
}
