/*
 * Connects a LoginActivity to its layout: the constructor finds the username, password,
 * forgot-password, login and back views, stores them in the activity's fields, and attaches
 * debounced click listeners that call the activity's matching handler methods. unbind undoes this
 * by nulling those fields and detaching the listeners, and it can succeed only once per binding.
 */
package com.mirilix.ithmar.ui.activities.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mirilix.ithmar.R;
import com.mirilix.ithmar.utility.EditTextCustom;
import com.mirilix.ithmar.utility.TextViewCustom;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; null afterwards marks the binding as cleared, which a second unbind
   * call detects.
   */
  private LoginActivity target;

  /**
   * The clickable views are also kept here so unbind can remove their listeners after the
   * activity's own fields have been nulled.
   */
  private View viewForgotPassword;

  private View viewLogin;

  private View viewBack;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Binds against the window's decor view, so each id is searched across the activity's whole
    // view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.mUsername = Utils.findRequiredViewAsType(source, R.id.et_login_username, "field 'mUsername'", EditTextCustom.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.tv_login_password, "field 'mPassword'", EditTextCustom.class);
    view = Utils.findRequiredView(source, R.id.tv_login_forgot_password, "field 'mForgotPassword' and method 'tv_login_forgot_password'");
    target.mForgotPassword = Utils.castView(view, R.id.tv_login_forgot_password, "field 'mForgotPassword'", TextViewCustom.class);
    viewForgotPassword = view;
    // A DebouncingOnClickListener ignores clicks that arrive in rapid succession, so a quick
    // double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tv_login_forgot_password();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login_login, "field 'mLogin' and method 'tv_login_login'");
    target.mLogin = Utils.castView(view, R.id.tv_login_login, "field 'mLogin'", TextViewCustom.class);
    viewLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tv_login_login();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_login_back, "field 'mBack' and method 'img_login_back'");
    target.mBack = Utils.castView(view, R.id.img_login_back, "field 'mBack'", ImageView.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.img_login_back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind fails here instead of calling setOnClickListener on view fields that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUsername = null;
    target.mPassword = null;
    target.mForgotPassword = null;
    target.mLogin = null;
    target.mBack = null;

    // Removing the listeners stops the views from holding the activity through the anonymous
    // listener classes.
    viewForgotPassword.setOnClickListener(null);
    viewForgotPassword = null;
    viewLogin.setOnClickListener(null);
    viewLogin = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
