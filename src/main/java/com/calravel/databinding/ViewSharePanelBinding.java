/*
 * Exposes the five ImageButtons of the view_share_panel layout: bookmark, email, facebook, message
 * and twitter. inflate attaches the layout's views into a required parent and binds using that
 * parent as the root. bind looks up each button by id and throws on the first absent one, naming
 * it. Otherwise it returns a holder whose fields are never null.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

import java.util.Objects;

public final class ViewSharePanelBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton bookmarkButton;

  @NonNull
  public final ImageButton emailButton;

  @NonNull
  public final ImageButton facebookButton;

  @NonNull
  public final ImageButton messageButton;

  @NonNull
  public final ImageButton twitterButton;

  private ViewSharePanelBinding(@NonNull View rootView, @NonNull ImageButton bookmarkButton,
      @NonNull ImageButton emailButton, @NonNull ImageButton facebookButton,
      @NonNull ImageButton messageButton, @NonNull ImageButton twitterButton) {
    this.rootView = rootView;
    this.bookmarkButton = bookmarkButton;
    this.emailButton = emailButton;
    this.facebookButton = facebookButton;
    this.messageButton = messageButton;
    this.twitterButton = twitterButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSharePanelBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is checked before inflation because the layout attaches into it and the same
    // parent becomes the root searched by bind.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.view_share_panel, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewSharePanelBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    // Buttons are checked in order: bookmark, email, facebook, message, twitter. For example, if
    // bookmark and email resolve but facebook does not, id still holds R.id.facebookButton, and
    // the message names that id and stops before message and twitter are searched.
    missingId: {
      id = R.id.bookmarkButton;
      ImageButton bookmarkButton = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkButton == null) {
        break missingId;
      }

      id = R.id.emailButton;
      ImageButton emailButton = ViewBindings.findChildViewById(rootView, id);
      if (emailButton == null) {
        break missingId;
      }

      id = R.id.facebookButton;
      ImageButton facebookButton = ViewBindings.findChildViewById(rootView, id);
      if (facebookButton == null) {
        break missingId;
      }

      id = R.id.messageButton;
      ImageButton messageButton = ViewBindings.findChildViewById(rootView, id);
      if (messageButton == null) {
        break missingId;
      }

      id = R.id.twitterButton;
      ImageButton twitterButton = ViewBindings.findChildViewById(rootView, id);
      if (twitterButton == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed, so every field of the new binding is
      // non-null.
      return new ViewSharePanelBinding(rootView, bookmarkButton, emailButton, facebookButton,
          messageButton, twitterButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
