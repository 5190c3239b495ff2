/*
 * Binds the account settings form layout, whose inputs, labels, buttons and station texts become
 * typed fields. The root LinearLayout appears both as the private root and as the moreTab field,
 * while accountSettingsPage is a separate child found by id. Callers reach the views through
 * inflate or bind. bind checks nine child ids in declaration order and throws a
 * NullPointerException naming the first one not found, so no partly filled binding is returned.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

public final class LayoutAccountSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout accountSettingsPage;

  @NonNull
  public final ImageButton buttonLogoutTwitter;

  @NonNull
  public final Button changeFavouriteButton;

  @NonNull
  public final TextView defaultFavouriteStation;

  @NonNull
  public final EditText email;

  @NonNull
  public final TextView emailLabel;

  @NonNull
  public final TextView favoriteStation;

  /**
   * Not looked up: it is the root view itself, the same object getRoot returns.
   */
  @NonNull
  public final LinearLayout moreTab;

  @NonNull
  public final EditText password;

  @NonNull
  public final TextView passwordLabel;

  /**
   * Argument order must match the order of bind's constructor call, since several parameters share
   * a type and a swap would still compile.
   */
  private LayoutAccountSettingsBinding(
      @NonNull LinearLayout rootView,
      @NonNull LinearLayout accountSettingsPage,
      @NonNull ImageButton buttonLogoutTwitter,
      @NonNull Button changeFavouriteButton,
      @NonNull TextView defaultFavouriteStation,
      @NonNull EditText email,
      @NonNull TextView emailLabel,
      @NonNull TextView favoriteStation,
      @NonNull LinearLayout moreTab,
      @NonNull EditText password,
      @NonNull TextView passwordLabel
  ) {
    this.rootView = rootView;
    this.accountSettingsPage = accountSettingsPage;
    this.buttonLogoutTwitter = buttonLogoutTwitter;
    this.changeFavouriteButton = changeFavouriteButton;
    this.defaultFavouriteStation = defaultFavouriteStation;
    this.email = email;
    this.emailLabel = emailLabel;
    this.favoriteStation = favoriteStation;
    this.moreTab = moreTab;
    this.password = password;
    this.passwordLabel = passwordLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAccountSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAccountSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout resource is fixed; the parent only informs the layout params, because attach is
    // always false here.
    View root = inflater.inflate(R.layout.layout_account_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAccountSettingsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.accountSettingsPage;
      // A child LinearLayout with its own id, separate from the root that moreTab and the private
      // field hold.
      LinearLayout accountSettingsPage = ViewBindings.findChildViewById(rootView, id);
      if (accountSettingsPage == null) {
        break missingId;
      }

      id = R.id.button_logout_twitter;
      ImageButton buttonLogoutTwitter = ViewBindings.findChildViewById(rootView, id);
      if (buttonLogoutTwitter == null) {
        break missingId;
      }

      id = R.id.change_favourite_button;
      Button changeFavouriteButton = ViewBindings.findChildViewById(rootView, id);
      if (changeFavouriteButton == null) {
        break missingId;
      }

      id = R.id.default_favourite_station;
      TextView defaultFavouriteStation = ViewBindings.findChildViewById(rootView, id);
      if (defaultFavouriteStation == null) {
        break missingId;
      }

      id = R.id.email;
      // If the layout declared a plain TextView with this id instead of an EditText, this
      // assignment would throw ClassCastException.
      EditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.email_label;
      TextView emailLabel = ViewBindings.findChildViewById(rootView, id);
      if (emailLabel == null) {
        break missingId;
      }

      id = R.id.favorite_station;
      TextView favoriteStation = ViewBindings.findChildViewById(rootView, id);
      if (favoriteStation == null) {
        break missingId;
      }

      // Cast, not found by id; if the root were another ViewGroup type, this cast would throw
      // ClassCastException even though every earlier lookup passed.
      LinearLayout moreTab = (LinearLayout) rootView;

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.password_label;
      TextView passwordLabel = ViewBindings.findChildViewById(rootView, id);
      if (passwordLabel == null) {
        break missingId;
      }

      return new LayoutAccountSettingsBinding((LinearLayout) rootView, accountSettingsPage,
          buttonLogoutTwitter, changeFavouriteButton, defaultFavouriteStation, email, emailLabel,
          favoriteStation, moreTab, password, passwordLabel);
    }
    // Example: a layout lacking password_label passes eight lookups and then throws with a message
    // ending in id/password_label.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
