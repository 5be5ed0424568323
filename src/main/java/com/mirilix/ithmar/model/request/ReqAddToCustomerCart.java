/*
 * Request body for adding an item to the customer's cart; it wraps one cart item, null until set.
 */
package com.mirilix.ithmar.model.request;

import java.io.Serializable;

public class ReqAddToCustomerCart implements Serializable {

    private ReqCartItemWithoutItemID cartItem;

    public ReqCartItemWithoutItemID getCartItem() {
        return cartItem;
    }

    public void setCartItem(ReqCartItemWithoutItemID cartItem) {
        this.cartItem = cartItem;
    }


}
