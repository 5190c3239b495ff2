/*
 * Gives typed access to the views of a feed box item: a root LinearLayout holding texts, several
 * image views and a RelativeLayout. inflate builds the layout and hands the root to bind, which
 * resolves seven children by id one at a time. The first id that cannot be found stops the lookups
 * and becomes part of the NullPointerException message. Later ids are then never checked, and a
 * binding is built only when all seven exist.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

public final class ItemRssBoxBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView categoryTextView;

  @NonNull
  public final ImageView overlayImageView;

  /**
   * A child RelativeLayout found by id, not the root; the root stays private and is reached
   * through getRoot.
   */
  @NonNull
  public final RelativeLayout parentView;

  @NonNull
  public final ImageView playIconImageView;

  @NonNull
  public final ImageView streamIconImageView;

  @NonNull
  public final ImageView thumbImageView;

  @NonNull
  public final TextView title;

  /**
   * Private, so instances come only from bind, which makes sure every argument was found.
   */
  private ItemRssBoxBinding(
      @NonNull LinearLayout rootView,
      @NonNull TextView categoryTextView,
      @NonNull ImageView overlayImageView,
      @NonNull RelativeLayout parentView,
      @NonNull ImageView playIconImageView,
      @NonNull ImageView streamIconImageView,
      @NonNull ImageView thumbImageView,
      @NonNull TextView title
  ) {
    this.rootView = rootView;
    this.categoryTextView = categoryTextView;
    this.overlayImageView = overlayImageView;
    this.parentView = parentView;
    this.playIconImageView = playIconImageView;
    this.streamIconImageView = streamIconImageView;
    this.thumbImageView = thumbImageView;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRssBoxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRssBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_rss_box, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRssBoxBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.categoryTextView;
      TextView categoryTextView = ViewBindings.findChildViewById(rootView, id);
      if (categoryTextView == null) {
        break missingId;
      }

      id = R.id.overlayImageView;
      ImageView overlayImageView = ViewBindings.findChildViewById(rootView, id);
      if (overlayImageView == null) {
        break missingId;
      }

      id = R.id.parentView;
      // findChildViewById is generic, so the result is cast to the declared type at this
      // assignment. A view with this id but another class fails with ClassCastException rather
      // than at the null check.
      RelativeLayout parentView = ViewBindings.findChildViewById(rootView, id);
      if (parentView == null) {
        break missingId;
      }

      id = R.id.playIconImageView;
      ImageView playIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (playIconImageView == null) {
        break missingId;
      }

      id = R.id.streamIconImageView;
      ImageView streamIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (streamIconImageView == null) {
        break missingId;
      }

      id = R.id.thumbImageView;
      ImageView thumbImageView = ViewBindings.findChildViewById(rootView, id);
      if (thumbImageView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned non-null; the root must be a LinearLayout or
      // the cast throws.
      return new ItemRssBoxBinding((LinearLayout) rootView, categoryTextView, overlayImageView,
          parentView, playIconImageView, streamIconImageView, thumbImageView, title);
    }
    // Worked case: if thumbImageView is absent, id holds R.id.thumbImageView at the break, so the
    // message ends with id/thumbImageView and title is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
