/*
 * Carries the customer part of a profile update: the names, the email, the website id and a list
 * of ReqAddress entries.
 */
package com.mirilix.ithmar.model.request;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The customer sent in a profile update, with the addresses.
 */
public class ReqUpdateProfileCustomer implements Serializable {

    private String email;
    private String firstname;
    private String lastname;
    /**
     * The list is kept by reference. By default Gson leaves out a null list, while an empty list
     * is sent as [].
     */
    private ArrayList<ReqAddress> addresses;
    private int website_id;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setAddresses(ArrayList<ReqAddress> addresses) {
        this.addresses = addresses;
    }

    public void setWebsite_id(int website_id) {
        this.website_id = website_id;
    }
}
