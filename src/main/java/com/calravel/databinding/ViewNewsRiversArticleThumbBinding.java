/*
 * Binds the view_news_rivers_article_thumb layout, where the speaker icon, image, text and title
 * are required but the image container and title container may be absent. inflate attaches the
 * layout into the given parent and binds that parent as the root. bind checks the required views
 * in order and throws on the first one missing. The two optional lookups simply store whatever
 * they return, so those fields can be null.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

import java.util.Objects;

public final class ViewNewsRiversArticleThumbBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView icSpeaker;

  @NonNull
  public final ImageView image;

  /**
   * Null when no view with R.id.imageContainer exists under the root; callers must check it before
   * use.
   */
  @Nullable
  public final FrameLayout imageContainer;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView title;

  /**
   * Null when no view with R.id.titleContainer exists under the root; callers must check it before
   * use.
   */
  @Nullable
  public final RelativeLayout titleContainer;

  private ViewNewsRiversArticleThumbBinding(@NonNull View rootView,
      @NonNull ImageView icSpeaker, @NonNull ImageView image,
      @Nullable FrameLayout imageContainer, @NonNull TextView text, @NonNull TextView title,
      @Nullable RelativeLayout titleContainer) {
    this.rootView = rootView;
    this.icSpeaker = icSpeaker;
    this.image = image;
    this.imageContainer = imageContainer;
    this.text = text;
    this.title = title;
    this.titleContainer = titleContainer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNewsRiversArticleThumbBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Inflation adds the layout's views under parent, and parent itself then becomes the root
    // searched by bind.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.view_news_rivers_article_thumb, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewNewsRiversArticleThumbBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    // Only required views set id before their lookup, so a break always names a required view. For
    // example, if image is missing, the error names R.id.image.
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

      // Optional: may be absent in some layout variants.
      FrameLayout imageContainer = ViewBindings.findChildViewById(rootView, R.id.imageContainer);

      // The optional lookups above leave id untouched, so if text is missing the error still names
      // R.id.text and not the optional container.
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

      // Optional: may be absent in some layout variants.
      RelativeLayout titleContainer = ViewBindings.findChildViewById(rootView, R.id.titleContainer);

      // The optional containers are passed through as found, possibly null, while the other four
      // are guaranteed non-null at this point.
      return new ViewNewsRiversArticleThumbBinding(rootView, icSpeaker, image, imageContainer, text,
          title, titleContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
