/*
 * Binds the registration__button_login_with_google layout, whose root is the Button itself. bind
 * casts that root once and hands the same object to the constructor as both rootView and
 * loginWithGoogle.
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

public final class RegistrationButtonLoginWithGoogleBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  /**
   * Holds the same object as rootView, not a separate child view.
   */
  @NonNull
  public final Button loginWithGoogle;

  private RegistrationButtonLoginWithGoogleBinding(@NonNull Button rootView,
      @NonNull Button loginWithGoogle) {
    this.rootView = rootView;
    this.loginWithGoogle = loginWithGoogle;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static RegistrationButtonLoginWithGoogleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegistrationButtonLoginWithGoogleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; it is attached to parent only on request, and a true attachToParent with
    // a null parent fails at addView.
    View root = inflater.inflate(R.layout.registration__button_login_with_google, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegistrationButtonLoginWithGoogleBinding bind(@NonNull View rootView) {
    // Explicit null check, since the cast below would otherwise be the first use of rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must be a Button, otherwise this cast throws ClassCastException.
    Button loginWithGoogle = (Button) rootView;

    return new RegistrationButtonLoginWithGoogleBinding((Button) rootView, loginWithGoogle);
  }
}
