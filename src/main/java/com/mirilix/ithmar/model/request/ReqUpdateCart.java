/*
 * Request body for updating or deleting a cart line; it wraps one cart item.
 */
package com.mirilix.ithmar.model.request;

import java.io.Serializable;

public class ReqUpdateCart implements Serializable {

    private ReqCartItem cartItem;

    public ReqCartItem getCartItem() {
        return cartItem;
    }

    public void setCartItem(ReqCartItem cartItem) {
        this.cartItem = cartItem;
    }
}
