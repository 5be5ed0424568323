/*
 * One ordered item's name, base_row_total, qty_ordered and updated_at. base_row_total is a boxed
 * Double that may be null, while qty_ordered is an int that defaults to 0.
 */
package com.mirilix.ithmar.model.response;

import java.io.Serializable;

public class OrderItems implements Serializable {

    /**
     * Package-private, so classes in this package can skip the accessors.
     */
    String name;
    Double base_row_total;
    int qty_ordered;
    String updated_at;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getBase_row_total() {
        return base_row_total;
    }

    public void setBase_row_total(Double base_row_total) {
        this.base_row_total = base_row_total;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public int getQty_ordered() {
        return qty_ordered;
    }

    public void setQty_ordered(int qty_ordered) {
        this.qty_ordered = qty_ordered;
    }
}
