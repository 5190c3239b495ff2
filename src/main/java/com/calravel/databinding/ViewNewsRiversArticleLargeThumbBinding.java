/*
 * Holds typed references to the speaker icon, image, image container, text and title of the
 * view_news_rivers_article_large_thumb layout. inflate adds the layout's views directly into the
 * caller's parent and then hands that parent to bind as the root. bind looks up each child by id
 * in a fixed order and throws on the first absent one. Because of this, a constructed instance
 * always has all five fields set.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

import java.util.Objects;

public final class ViewNewsRiversArticleLargeThumbBinding implements ViewBinding {
  /**
   * When created through inflate, this is the caller's parent rather than a view of the layout,
   * because the layout's views are added straight into that parent.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView icSpeaker;

  @NonNull
  public final ImageView image;

  @NonNull
  public final FrameLayout imageContainer;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView title;

  private ViewNewsRiversArticleLargeThumbBinding(@NonNull View rootView,
      @NonNull ImageView icSpeaker, @NonNull ImageView image,
      @NonNull FrameLayout imageContainer, @NonNull TextView text, @NonNull TextView title) {
    this.rootView = rootView;
    this.icSpeaker = icSpeaker;
    this.image = image;
    this.imageContainer = imageContainer;
    this.text = text;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNewsRiversArticleLargeThumbBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A parent is mandatory because the layout is inflated into it and then used as the binding
    // root; a null parent fails here with the message "parent".
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches to a non-null root, so the layout's children become
    // children of parent; the returned view is not needed.
    inflater.inflate(R.layout.view_news_rivers_article_large_thumb, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewNewsRiversArticleLargeThumbBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    // Lookups run in declaration order with id set first. For example, if image and imageContainer
    // resolve but text is null, the break leaves id at R.id.text and the exception names it.
    missingId: {
      id = R.id.ic_speaker;
      ImageView icSpeaker = ViewBindings.findChildViewById(rootView, id);
      if (icSpeaker == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.imageContainer;
      FrameLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ViewNewsRiversArticleLargeThumbBinding(rootView, icSpeaker, image, imageContainer,
          text, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
