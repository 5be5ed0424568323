/*
 * Request body for editing the profile; it wraps one customer object, null until set.
 */
package com.mirilix.ithmar.model.request;

import java.io.Serializable;

public class ReqUpdateProfile implements Serializable {
private ReqUpdateProfileCustomer customer;

    public ReqUpdateProfileCustomer getCustomer() {
        return customer;
    }

    public void setCustomer(ReqUpdateProfileCustomer customer) {
        this.customer = customer;
    }
}
