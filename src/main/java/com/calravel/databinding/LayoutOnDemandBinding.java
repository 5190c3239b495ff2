/*
 * Holds typed references to the nine views of the on-demand screen, so callers reach them through
 * fields instead of repeated id lookups. Either inflate overload reads the layout and hands its
 * root to bind. bind resolves each required child by id in a fixed order and throws a
 * NullPointerException naming the first one it cannot find. The root must be a RelativeLayout, and
 * it is exposed twice: through getRoot and through the onDemandTab field. Once a binding is
 * returned, every field is final and non-null.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.component.CirclePageIndicator;
import com.calravel.pma.feature.main.ui.PagedTabsView;

public final class LayoutOnDemandBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final PagedTabsView indicator;

  @NonNull
  public final ListView list;

  @NonNull
  public final LinearLayout listContainer;

  @NonNull
  public final RecyclerView newsGrid;

  /**
   * onDemandTab is the same object as the root, not a separate child view.
   */
  @NonNull
  public final RelativeLayout onDemandTab;

  @NonNull
  public final CirclePageIndicator pageIndicator;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout sideIndex;

  @NonNull
  public final LinearLayout streamsIndicatorContainer;

  /**
   * The constructor is private, so instances come only from bind, and only after every lookup has
   * succeeded.
   */
  private LayoutOnDemandBinding(@NonNull RelativeLayout rootView, @NonNull PagedTabsView indicator,
      @NonNull ListView list, @NonNull LinearLayout listContainer, @NonNull RecyclerView newsGrid,
      @NonNull RelativeLayout onDemandTab, @NonNull CirclePageIndicator pageIndicator,
      @NonNull ProgressBar progressBar, @NonNull LinearLayout sideIndex,
      @NonNull LinearLayout streamsIndicatorContainer) {
    this.rootView = rootView;
    this.indicator = indicator;
    this.list = list;
    this.listContainer = listContainer;
    this.newsGrid = newsGrid;
    this.onDemandTab = onDemandTab;
    this.pageIndicator = pageIndicator;
    this.progressBar = progressBar;
    this.sideIndex = sideIndex;
    this.streamsIndicatorContainer = streamsIndicatorContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutOnDemandBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the returned root is detached from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutOnDemandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root. parent only supplies layout
    // params, and attaching is done by addView below. When attachToParent is true, parent must be
    // non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.layout_on_demand, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutOnDemandBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.indicator;
      // The lookup searches beneath rootView, not rootView itself. If the id exists but the view
      // has another type, the assignment throws ClassCastException rather than reaching the
      // missing-view error.
      PagedTabsView indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.listContainer;
      LinearLayout listContainer = ViewBindings.findChildViewById(rootView, id);
      if (listContainer == null) {
        break missingId;
      }

      id = R.id.news_grid;
      RecyclerView newsGrid = ViewBindings.findChildViewById(rootView, id);
      if (newsGrid == null) {
        break missingId;
      }

      // The root is not searched for, since the child lookup starts below it; instead it is cast.
      // A root that is not a RelativeLayout throws ClassCastException here.
      RelativeLayout onDemandTab = (RelativeLayout) rootView;

      id = R.id.pageIndicator;
      CirclePageIndicator pageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.sideIndex;
      LinearLayout sideIndex = ViewBindings.findChildViewById(rootView, id);
      if (sideIndex == null) {
        break missingId;
      }

      id = R.id.streams_indicator_container;
      LinearLayout streamsIndicatorContainer = ViewBindings.findChildViewById(rootView, id);
      if (streamsIndicatorContainer == null) {
        break missingId;
      }

      return new LayoutOnDemandBinding((RelativeLayout) rootView, indicator, list, listContainer,
          newsGrid, onDemandTab, pageIndicator, progressBar, sideIndex, streamsIndicatorContainer);
    }
    // id still holds the last id tried, so the message names the first missing view. For example,
    // if news_grid is absent, the text ends with the full resource name of R.id.news_grid.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
