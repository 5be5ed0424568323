/*
 * Holds one customer address as a plain data object that ReqUpdateProfileCustomer carries in its
 * list. It has only setters and no getters, so Gson reads the fields directly when it serializes
 * the object.
 */
package com.mirilix.ithmar.model.request;

import java.io.Serializable;
import java.util.List;

/**
 * One customer address, as sent in a profile update.
 */
public class ReqAddress implements Serializable {

    /**
     * These are primitive ints, so an id or customer_id that is never set is still written out as
     * 0. By default Gson leaves out only null object fields.
     */
    private int id;
    private int customer_id;
    /**
     * The region is sent both as this ReqRegion object and as the region_id string below, and
     * ReqRegion has a region_id of its own. Nothing here keeps the three in step, so a caller that
     * sets one has to set the others too.
     */
    private ReqRegion region;
    private String region_id;
    private String country_id;
    /**
     * Holds one string per street line, and the list is stored as given, not copied.
     */
    private List<String> street;
    private String company;
    private String telephone;
    private String fax;
    private String postcode;
    private String city;
    private String firstname;
    private String lastname;
    private String middlename;
    private String prefix;
    private String suffix;
    private String vat_id;
    /**
     * Unset booleans are false, so an address is only marked as a default when a setter says so.
     */
    private boolean default_shipping;
    private boolean default_billing;
    private ReqExtensionAttributes extension_attributes;

    public void setId(int id) {
        this.id = id;
    }

    public void setCustomer_id(int customer_id) {
        this.customer_id = customer_id;
    }

    public void setRegion(ReqRegion region) {
        this.region = region;
    }

    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public void setStreet(List<String> street) {
        this.street = street;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setMiddlename(String middlename) {
        this.middlename = middlename;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setVat_id(String vat_id) {
        this.vat_id = vat_id;
    }

    public void setDefault_shipping(boolean default_shipping) {
        this.default_shipping = default_shipping;
    }

    public void setDefault_billing(boolean default_billing) {
        this.default_billing = default_billing;
    }

    public void setExtension_attributes(ReqExtensionAttributes extension_attributes) {
        this.extension_attributes = extension_attributes;
    }
}
