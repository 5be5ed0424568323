/*
 * Connects CartFragment's bound fields and click handler to views in its inflated layout. The
 * constructor finds the confirm and total views, stores them in the fragment, and routes clicks on
 * confirm to cart_tv_confirm(). unbind reverses all of this, and it can run only once.
 */
package com.mirilix.ithmar.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mirilix.ithmar.R;
import com.mirilix.ithmar.utility.TextViewCustomBold;

public class CartFragment_ViewBinding implements Unbinder {
  private CartFragment target;

  private View viewConfirm;

  @UiThread
  public CartFragment_ViewBinding(final CartFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.cart_tv_confirm, "field 'cart_tv_confirm' and method 'cart_tv_confirm'");
    target.cart_tv_confirm = Utils.castView(view, R.id.cart_tv_confirm, "field 'cart_tv_confirm'", TextViewCustomBold.class);
    viewConfirm = view;
    // This uses ButterKnife's debouncing listener, so repeated taps that arrive in quick
    // succession do not each fire the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cart_tv_confirm();
      }
    });
    target.total = Utils.findRequiredViewAsType(source, R.id.cart_tv_total, "field 'total'", TextViewCustomBold.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CartFragment target = this.target;
    // The first unbind sets target to null, so any later call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cart_tv_confirm = null;
    target.total = null;

    // Clearing the listener and the stored view means the binding no longer holds the view or the
    // fragment.
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
  }
}
