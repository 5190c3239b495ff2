/*
 * Binds the view_news_rivers layout to a RecyclerView content list, an empty TextView and a
 * progress bar. inflate adds the layout into a required parent and binds that parent as the root.
 * bind requires all three children and reports the first missing id through a
 * NullPointerException. After that it stores them in the immutable holder.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

import java.util.Objects;

public final class ViewNewsRiversBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RecyclerView content;

  @NonNull
  public final TextView empty;

  @NonNull
  public final ProgressBar progressBar;

  private ViewNewsRiversBinding(@NonNull View rootView, @NonNull RecyclerView content,
      @NonNull TextView empty, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.content = content;
    this.empty = empty;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNewsRiversBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The layout is inflated into parent, so parent must be non-null; the binding's root is the
    // parent, not a new view.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.view_news_rivers, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewNewsRiversBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    // The order is content, empty, then progress_bar. For example, if content exists but empty
    // does not, id is left at R.id.empty and the exception names it.
    missingId: {
      id = R.id.content;
      RecyclerView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root is stored as a plain View with no cast, so any parent type works here.
      return new ViewNewsRiversBinding(rootView, content, empty, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
