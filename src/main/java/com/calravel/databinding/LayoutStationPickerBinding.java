/*
 * Gives typed access to the views of the station picker layout so callers do not look them up by
 * id each time. Both inflate methods build the tree from R.layout.layout_station_picker and pass
 * it to bind, which resolves each required child and builds the holder. bind can also be called on
 * a tree inflated elsewhere. The root LinearLayout is also exposed as indicatorContainer, so both
 * fields refer to the same object.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.component.CirclePageIndicator;
import com.calravel.pma.feature.main.ui.PagedTabsView;

public final class LayoutStationPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout indicatorContainer;

  @NonNull
  public final CirclePageIndicator pageIndicator;

  @NonNull
  public final PagedTabsView tabs;

  private LayoutStationPickerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout indicatorContainer, @NonNull CirclePageIndicator pageIndicator,
      @NonNull PagedTabsView tabs) {
    this.rootView = rootView;
    this.indicatorContainer = indicatorContainer;
    this.pageIndicator = pageIndicator;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutStationPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutStationPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater take layout params from parent
    // without attaching the view; attaching happens below, and only on request. With
    // attachToParent true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.layout_station_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutStationPickerBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception.
    int id;
    missingId: {
      // The container is the root itself, not a child lookup; a root that is not a LinearLayout
      // throws ClassCastException here, before any child is checked.
      LinearLayout indicatorContainer = (LinearLayout) rootView;

      // Lookups run pageIndicator first, then tabs, so when both are absent the exception names
      // pageIndicator.
      id = R.id.pageIndicator;
      CirclePageIndicator pageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      id = R.id.tabs;
      PagedTabsView tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      return new LayoutStationPickerBinding((LinearLayout) rootView, indicatorContainer,
          pageIndicator, tabs);
    }
    // Reached only through a break; id still holds the last value assigned, which is the child
    // that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
