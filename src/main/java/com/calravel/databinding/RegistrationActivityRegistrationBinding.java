/*
 * Binds the registration__activity_registration layout, a LinearLayout root holding text fields
 * and buttons. bind splits its lookups in two. Required ones set id and break out of the labeled
 * block when missing. Optional ones are searched without a check and stored even when null. The
 * @NonNull fields are therefore always present, while emailLoginForm, loginForm, loginWithFacebook
 * and loginWithGoogle may be null, so callers must check those four before use.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

public final class RegistrationActivityRegistrationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText email;

  /**
   * May be null: bind stores whatever the lookup returns for this id without checking it.
   */
  @Nullable
  public final LinearLayout emailLoginForm;

  @NonNull
  public final EditText firstName;

  @NonNull
  public final EditText lastName;

  @NonNull
  public final Button login;

  @Nullable
  public final ScrollView loginForm;

  @Nullable
  public final ImageButton loginWithFacebook;

  @Nullable
  public final ImageButton loginWithGoogle;

  @NonNull
  public final EditText password;

  @NonNull
  public final Button skip;

  private RegistrationActivityRegistrationBinding(@NonNull LinearLayout rootView,
      @NonNull EditText email, @Nullable LinearLayout emailLoginForm, @NonNull EditText firstName,
      @NonNull EditText lastName, @NonNull Button login, @Nullable ScrollView loginForm,
      @Nullable ImageButton loginWithFacebook, @Nullable ImageButton loginWithGoogle,
      @NonNull EditText password, @NonNull Button skip) {
    this.rootView = rootView;
    this.email = email;
    this.emailLoginForm = emailLoginForm;
    this.firstName = firstName;
    this.lastName = lastName;
    this.login = login;
    this.loginForm = loginForm;
    this.loginWithFacebook = loginWithFacebook;
    this.loginWithGoogle = loginWithGoogle;
    this.password = password;
    this.skip = skip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegistrationActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, so the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegistrationActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false and added to parent only on request; attachToParent set to
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.registration__activity_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegistrationActivityRegistrationBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    int id;
    // Required views break out with id naming the missing one. Optional views bypass id and never
    // break.
    missingId: {
      id = R.id.email;
      EditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      // Optional: looked up by its id directly, leaving id untouched, so a missing form yields
      // null rather than an exception.
      LinearLayout emailLoginForm = ViewBindings.findChildViewById(rootView, R.id.email_login_form);

      id = R.id.first_name;
      EditText firstName = ViewBindings.findChildViewById(rootView, id);
      if (firstName == null) {
        break missingId;
      }

      id = R.id.last_name;
      EditText lastName = ViewBindings.findChildViewById(rootView, id);
      if (lastName == null) {
        break missingId;
      }

      id = R.id.login;
      Button login = ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

      // Optional, like emailLoginForm; a null result is passed through to the constructor.
      ScrollView loginForm = ViewBindings.findChildViewById(rootView, R.id.login_form);

      // Both social login buttons are optional and may be null in the binding.
      ImageButton loginWithFacebook = ViewBindings.findChildViewById(rootView,
          R.id.login_with_facebook);

      ImageButton loginWithGoogle = ViewBindings.findChildViewById(rootView,
          R.id.login_with_google);

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.skip;
      Button skip = ViewBindings.findChildViewById(rootView, id);
      if (skip == null) {
        break missingId;
      }

      // Reached only when all six required views exist. The root must be a LinearLayout or the
      // cast throws.
      return new RegistrationActivityRegistrationBinding((LinearLayout) rootView, email,
          emailLoginForm, firstName, lastName, login, loginForm, loginWithFacebook, loginWithGoogle,
          password, skip);
    }
    // id holds the last required id tried, which is the missing one, and its resource name goes
    // into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
