package com.mirilix.ithmar.model.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One past order with the lines ordered in it.
 */
public class BillingHistory implements Serializable {

    /**
     * Kept as the raw string; getUpdatedAt does no date parsing.
     */
    private String updated_at;
    private ArrayList<OrderItems> items;

    public String getUpdatedAt() {
        return updated_at;
    }

    public ArrayList<OrderItems> getItems() {
        return items;
    }
}
