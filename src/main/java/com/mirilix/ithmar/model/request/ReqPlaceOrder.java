/*
 * Request body for placing the cart's order; it wraps the chosen payment method, null until set.
 */
package com.mirilix.ithmar.model.request;

import java.io.Serializable;

public class ReqPlaceOrder implements Serializable {

    private ReqPaymentMethod paymentMethod;

    public ReqPaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(ReqPaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }
}
