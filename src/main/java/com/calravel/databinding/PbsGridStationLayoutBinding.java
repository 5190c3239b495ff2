/*
 * Collects the views of the station grid screen under a RelativeLayout root: a date panel with
 * caption and left and right buttons, a navigation bar, a scroll view, time, program and station
 * containers, and a progress bar. inflate reads R.layout.pbs_grid_station_layout and calls bind.
 * bind resolves the ten children in alphabetical order of id and builds the holder only when every
 * one is present. The fields are final and set once, so each holder stays tied to the tree it was
 * bound to.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.pma.feature.pbs.passport.view.SimpleTextBar;

public final class PbsGridStationLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView dateCaption;

  @NonNull
  public final LinearLayout datePanel;

  @NonNull
  public final Button leftButton;

  @NonNull
  public final SimpleTextBar navigationBar;

  @NonNull
  public final LinearLayout programSheet;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button rightButton;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final LinearLayout stationLayouts;

  @NonNull
  public final LinearLayout timeSheet;

  private PbsGridStationLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView dateCaption, @NonNull LinearLayout datePanel, @NonNull Button leftButton,
      @NonNull SimpleTextBar navigationBar, @NonNull LinearLayout programSheet,
      @NonNull ProgressBar progressBar, @NonNull Button rightButton, @NonNull ScrollView scrollView,
      @NonNull LinearLayout stationLayouts, @NonNull LinearLayout timeSheet) {
    this.rootView = rootView;
    this.dateCaption = dateCaption;
    this.datePanel = datePanel;
    this.leftButton = leftButton;
    this.navigationBar = navigationBar;
    this.programSheet = programSheet;
    this.progressBar = progressBar;
    this.rightButton = rightButton;
    this.scrollView = scrollView;
    this.stationLayouts = stationLayouts;
    this.timeSheet = timeSheet;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PbsGridStationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PbsGridStationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params because attachToRoot is false; attachToParent true
    // requires a non-null parent or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.pbs_grid_station_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PbsGridStationLayoutBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception.
    int id;
    missingId: {
      // Each step stores the id before its lookup, so at any break id names exactly the child that
      // failed, and views found earlier are discarded.
      id = R.id.date_caption;
      TextView dateCaption = ViewBindings.findChildViewById(rootView, id);
      if (dateCaption == null) {
        break missingId;
      }

      id = R.id.date_panel;
      LinearLayout datePanel = ViewBindings.findChildViewById(rootView, id);
      if (datePanel == null) {
        break missingId;
      }

      id = R.id.left_button;
      Button leftButton = ViewBindings.findChildViewById(rootView, id);
      if (leftButton == null) {
        break missingId;
      }

      id = R.id.navigation_bar;
      SimpleTextBar navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      id = R.id.program_sheet;
      LinearLayout programSheet = ViewBindings.findChildViewById(rootView, id);
      if (programSheet == null) {
        break missingId;
      }

      // progress_bar is the same id name that LayoutWebBinding uses; lookups are made within this
      // rootView, so another layout's view with that id is not returned.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.right_button;
      Button rightButton = ViewBindings.findChildViewById(rootView, id);
      if (rightButton == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.station_layouts;
      LinearLayout stationLayouts = ViewBindings.findChildViewById(rootView, id);
      if (stationLayouts == null) {
        break missingId;
      }

      id = R.id.time_sheet;
      LinearLayout timeSheet = ViewBindings.findChildViewById(rootView, id);
      if (timeSheet == null) {
        break missingId;
      }

      // All ten lookups have succeeded. Only now is the root cast to RelativeLayout, so a wrongly
      // typed root that also misses a child reports the child first.
      return new PbsGridStationLayoutBinding((RelativeLayout) rootView, dateCaption, datePanel,
          leftButton, navigationBar, programSheet, progressBar, rightButton, scrollView,
          stationLayouts, timeSheet);
    }
    // For example, a layout without time_sheet passes nine checks and breaks at the last one, so
    // the message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
