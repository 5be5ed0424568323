/*
 * A read-only profile of the signed-in customer, filled by Gson. The nested Address type holds
 * each saved address in the addresses list.
 */
package com.mirilix.ithmar.model.response;

import java.io.Serializable;
import java.util.List;

/**
 * The signed-in customer's profile with the saved addresses.
 */
public class ProfileInfo implements Serializable {

    private int id;
    private String firstname;
    private String lastname;
    private String email;
    /**
     * This is null when the JSON has no addresses key, so a reader has to handle null as well as
     * an empty list.
     */
    private List<Address> addresses;

    public int getId() {
        return id;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getEmail() {
        return email;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    /**
     * One saved address of the customer.
     */
    public static class Address implements Serializable {

        /**
         * Only these five address fields are mapped. Gson ignores any other keys in each address
         * object.
         */
        private String telephone;
        private String postcode;
        private String city;
        private String country_id;
        private List<String> street;

        public String getTelephone() {
            return telephone;
        }

        public String getPostcode() {
            return postcode;
        }

        public String getCity() {
            return city;
        }

        public String getCountry_id() {
            return country_id;
        }

        public List<String> getStreet() {
            return street;
        }
    }
}
