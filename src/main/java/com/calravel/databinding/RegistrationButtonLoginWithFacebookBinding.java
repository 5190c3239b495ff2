/*
 * Binds the registration__button_login_with_facebook layout, whose root is itself the Button. bind
 * casts the root and exposes it both through getRoot and as the loginWithFacebook field.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calravel.R;

public final class RegistrationButtonLoginWithFacebookBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  /**
   * Refers to the same Button object as rootView, so changes made through either reference affect
   * one view.
   */
  @NonNull
  public final Button loginWithFacebook;

  private RegistrationButtonLoginWithFacebookBinding(@NonNull Button rootView,
      @NonNull Button loginWithFacebook) {
    this.rootView = rootView;
    this.loginWithFacebook = loginWithFacebook;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static RegistrationButtonLoginWithFacebookBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegistrationButtonLoginWithFacebookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added to parent only when attachToParent is true, which then requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.registration__button_login_with_facebook, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegistrationButtonLoginWithFacebookBinding bind(@NonNull View rootView) {
    // The null check is done here because no child lookup runs before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // There is no id lookup because the layout's root is the button; a root that is not a Button
    // throws ClassCastException here.
    Button loginWithFacebook = (Button) rootView;

    return new RegistrationButtonLoginWithFacebookBinding((Button) rootView, loginWithFacebook);
  }
}
