/*
 * Groups the cart's shipping and billing addresses with the carrier and method codes into one
 * request body. The two address types have the same fields but are separate classes.
 */
package com.mirilix.ithmar.model.request;

import java.io.Serializable;

/**
 * The cart's shipping and billing addresses with the chosen carrier and method.
 */
public class ReqAddressInformation implements Serializable {

    private ReqShipping_address shipping_address;
    private ReqBilling_address billing_address;
    /**
     * The carrier and method codes are free strings, and nothing here checks them against the
     * methods the server offers.
     */
    private String shipping_carrier_code;
    private String shipping_method_code;

    public void setShipping_address(ReqShipping_address shipping_address) {
        this.shipping_address = shipping_address;
    }

    public void setBilling_address(ReqBilling_address billing_address) {
        this.billing_address = billing_address;
    }

    public void setShipping_carrier_code(String shipping_carrier_code) {
        this.shipping_carrier_code = shipping_carrier_code;
    }

    public void setShipping_method_code(String shipping_method_code) {
        this.shipping_method_code = shipping_method_code;
    }
}
