/*
 * Callback a listener implements so it can refresh its shopping cart.
 */
package com.mirilix.ithmar.interfaces;

public interface CallBack {
    void updateMyCartShopping();
}
