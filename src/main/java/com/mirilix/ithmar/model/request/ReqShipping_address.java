/*
 * Carries the cart's shipping address through setters, with no getters. It has the same fields as
 * ReqBilling_address, so a field added to one class is missing from the other until it is added
 * there as well.
 */
package com.mirilix.ithmar.model.request;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The shipping address of the cart.
 */
public class ReqShipping_address implements Serializable {

    private String firstname;
    private String lastname;
    private String city;
    /**
     * This is a primitive int, so when it is never set Gson still writes 0. Null String fields, by
     * contrast, are left out by default.
     */
    private int region_id;
    /**
     * The list is stored by reference, not copied, and the street lines go out in list order.
     */
    private ArrayList<String> street;
    private String country_id;
    private String telephone;
    private String email;
    private String postcode;

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setRegion_id(int region_id) {
        this.region_id = region_id;
    }

    public void setStreet(ArrayList<String> street) {
        this.street = street;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }
}
