/*
 * Request body for estimating shipping methods; it wraps one address, null until set.
 */
package com.mirilix.ithmar.model.request;

import java.io.Serializable;

public class ReqAddCartShippingMethods implements Serializable {
    private ReqAddress address;

    public ReqAddress getAddress() {
        return address;
    }

    public void setAddress(ReqAddress address) {
        this.address = address;
    }
}
