/*
 * Binds the view_news_rivers_article_no_thumb layout: a speaker icon, text, title and the
 * RelativeLayout holding the title, with no image. inflate attaches the layout into a required
 * parent and binds that parent as the root. bind resolves the four children by id and builds the
 * holder only if every one is present. A missing child throws a NullPointerException naming its
 * id.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

import java.util.Objects;

public final class ViewNewsRiversArticleNoThumbBinding implements ViewBinding {
  /**
   * This is the parent passed to inflate, or whatever view bind received; no cast is applied, so
   * any View type is accepted.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView icSpeaker;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView title;

  @NonNull
  public final RelativeLayout titleContainer;

  private ViewNewsRiversArticleNoThumbBinding(@NonNull View rootView,
      @NonNull ImageView icSpeaker, @NonNull TextView text, @NonNull TextView title,
      @NonNull RelativeLayout titleContainer) {
    this.rootView = rootView;
    this.icSpeaker = icSpeaker;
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
  public static ViewNewsRiversArticleNoThumbBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The null check comes before inflation so that a null parent fails with a clear message
    // instead of inside the inflater.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.view_news_rivers_article_no_thumb, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewNewsRiversArticleNoThumbBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    // The first missing child ends the search with id on that child. For example, with icon, text
    // and title present but no titleContainer, the error names R.id.titleContainer.
    missingId: {
      id = R.id.ic_speaker;
      ImageView icSpeaker = ViewBindings.findChildViewById(rootView, id);
      if (icSpeaker == null) {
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

      id = R.id.titleContainer;
      RelativeLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      // Reached only when all four lookups return non-null views.
      return new ViewNewsRiversArticleNoThumbBinding(rootView, icSpeaker, text, title,
          titleContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
