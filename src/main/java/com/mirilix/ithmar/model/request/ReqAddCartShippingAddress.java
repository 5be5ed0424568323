/*
 * Request body for the shipping-information cart call; it wraps one address-information object,
 * which stays null until the setter is called.
 */
package com.mirilix.ithmar.model.request;

import java.io.Serializable;

public class ReqAddCartShippingAddress implements Serializable {
    private ReqAddressInformation addressInformation;

    public ReqAddressInformation getAddressInformation() {
        return addressInformation;
    }

    public void setAddressInformation(ReqAddressInformation addressInformation) {
        this.addressInformation = addressInformation;
    }
}
