package com.mirilix.ithmar.model.request;

import java.io.Serializable;

/**
 * Login credentials for the customer token call, sent as {"username", "password"}.
 */
public class ReqCustomerToken implements Serializable {

    /**
     * The customer's login (email); the accessors call it the customer.
     */
    private String username;
    private String password;

    /**
     * Gson reads the field, not these accessors, so the JSON key stays username whatever they are
     * called.
     */
    public String getCustomer() {
        return username;
    }

    public void setCustomer(String customer) {
        this.username = customer;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
