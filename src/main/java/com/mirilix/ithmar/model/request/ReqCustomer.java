package com.mirilix.ithmar.model.request;

import java.io.Serializable;

/**
 * The new customer's email and first name, as sent when creating an account.
 */
public class ReqCustomer implements Serializable {

    /**
     * Only these two keys are sent, and Gson leaves out any that are null.
     */
    private String email;
    private String firstname;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }
}
