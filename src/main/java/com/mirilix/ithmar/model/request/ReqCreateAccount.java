package com.mirilix.ithmar.model.request;

import java.io.Serializable;

/**
 * Body for creating a customer account: the customer and a password.
 */
public class ReqCreateAccount implements Serializable {

    private ReqCustomer customer;
    /**
     * Sent next to customer, not inside it, as the top-level password key.
     */
    private String password;

    public void setCustomer(ReqCustomer customer) {
        this.customer = customer;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
