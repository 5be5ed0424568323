package com.mirilix.ithmar.model.request;

import java.io.Serializable;

/**
 * The payment method chosen for an order, by its code.
 */
public class ReqPaymentMethod implements Serializable {

    /**
     * Sent as the single key method; a null leaves it out.
     */
    private String method;

    public void setMethod(String method) {
        this.method = method;
    }
}
