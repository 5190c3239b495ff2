/*
 * Wraps the inflated live feed item, whose root is a RelativeLayout, and exposes its recycler view
 * and progress bar as fields. inflate creates the layout and passes its root to bind, which looks
 * up both children and throws if either is absent.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

public final class ItemLiveRssBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView newsGridView;

  @NonNull
  public final ProgressBar progressBar;

  private ItemLiveRssBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView newsGridView, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.newsGridView = newsGridView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLiveRssBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLiveRssBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_live_rss, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLiveRssBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.newsGridView;
      RecyclerView newsGridView = ViewBindings.findChildViewById(rootView, id);
      if (newsGridView == null) {
        break missingId;
      }

      // Looked up after the recycler view, so when both views are absent the error names
      // newsGridView, not progress_bar.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a RelativeLayout; it
      // runs only after both lookups succeed.
      return new ItemLiveRssBinding((RelativeLayout) rootView, newsGridView, progressBar);
    }
    // getResourceName turns the int id into its resource name, so a missing grid yields a message
    // ending in id/newsGridView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
