/*
 * Binds the views of the pbs_visual_station_layout resource to typed fields. inflate builds the
 * view tree from the layout, bind walks it and resolves ten child views by id, and the private
 * constructor stores them with the LinearLayout root. Every child is required, so bind either
 * returns a fully populated instance or throws before any object is built. The fields are final
 * and set once, so a binding keeps pointing at the tree it was created from.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.pma.feature.pbs.passport.view.SimpleTextBar;

/**
 * Instances only come from bind, since the constructor is private. Callers reach single views
 * through the public fields and the whole tree through getRoot.
 */
public final class PbsVisualStationLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SimpleTextBar navigationBar;

  @NonNull
  public final LinearLayout pbsScheduleVisualDay1;

  @NonNull
  public final LinearLayout pbsScheduleVisualDay2;

  @NonNull
  public final TextView pbsScheduleVisualDayDelimiter;

  @NonNull
  public final LinearLayout programSheet;

  @NonNull
  public final LinearLayout programSheet1;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final HorizontalScrollView scrollView;

  @NonNull
  public final LinearLayout timeSheet;

  @NonNull
  public final LinearLayout timeSheet1;

  private PbsVisualStationLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull SimpleTextBar navigationBar, @NonNull LinearLayout pbsScheduleVisualDay1,
      @NonNull LinearLayout pbsScheduleVisualDay2, @NonNull TextView pbsScheduleVisualDayDelimiter,
      @NonNull LinearLayout programSheet, @NonNull LinearLayout programSheet1,
      @NonNull ProgressBar progressBar, @NonNull HorizontalScrollView scrollView,
      @NonNull LinearLayout timeSheet, @NonNull LinearLayout timeSheet1) {
    this.rootView = rootView;
    this.navigationBar = navigationBar;
    this.pbsScheduleVisualDay1 = pbsScheduleVisualDay1;
    this.pbsScheduleVisualDay2 = pbsScheduleVisualDay2;
    this.pbsScheduleVisualDayDelimiter = pbsScheduleVisualDayDelimiter;
    this.programSheet = programSheet;
    this.programSheet1 = programSheet1;
    this.progressBar = progressBar;
    this.scrollView = scrollView;
    this.timeSheet = timeSheet;
    this.timeSheet1 = timeSheet1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PbsVisualStationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the root gets no layout params from a parent and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PbsVisualStationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from the parent
    // while leaving the root detached. Attaching happens below, and only on request.
    View root = inflater.inflate(R.layout.pbs_visual_station_layout, parent, false);
    // When attachToParent is true, parent must be non-null, or the addView call throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PbsVisualStationLayoutBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    int id;
    // This is a labeled block. Every failed lookup breaks out with id still holding the id that
    // was missing, so the code after the block can name it. A full pass returns from inside the
    // block and never reaches the throw.
    missingId: {
      id = R.id.navigation_bar;
      SimpleTextBar navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      id = R.id.pbs_schedule_visual_day1;
      LinearLayout pbsScheduleVisualDay1 = ViewBindings.findChildViewById(rootView, id);
      if (pbsScheduleVisualDay1 == null) {
        break missingId;
      }

      id = R.id.pbs_schedule_visual_day2;
      LinearLayout pbsScheduleVisualDay2 = ViewBindings.findChildViewById(rootView, id);
      if (pbsScheduleVisualDay2 == null) {
        break missingId;
      }

      id = R.id.pbs_schedule_visual_day_delimiter;
      TextView pbsScheduleVisualDayDelimiter = ViewBindings.findChildViewById(rootView, id);
      if (pbsScheduleVisualDayDelimiter == null) {
        break missingId;
      }

      id = R.id.program_sheet;
      LinearLayout programSheet = ViewBindings.findChildViewById(rootView, id);
      if (programSheet == null) {
        break missingId;
      }

      // Reuses the id from the programSheet lookup, so programSheet1 comes from the same search
      // over the same tree.
      id = R.id.program_sheet;
      LinearLayout programSheet1 = ViewBindings.findChildViewById(rootView, id);
      if (programSheet1 == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      HorizontalScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.time_sheet;
      LinearLayout timeSheet = ViewBindings.findChildViewById(rootView, id);
      if (timeSheet == null) {
        break missingId;
      }

      // Reuses the id from the timeSheet lookup, so timeSheet1 comes from the same search over the
      // same tree.
      id = R.id.time_sheet;
      LinearLayout timeSheet1 = ViewBindings.findChildViewById(rootView, id);
      if (timeSheet1 == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new PbsVisualStationLayoutBinding((LinearLayout) rootView, navigationBar,
          pbsScheduleVisualDay1, pbsScheduleVisualDay2, pbsScheduleVisualDayDelimiter, programSheet,
          programSheet1, progressBar, scrollView, timeSheet, timeSheet1);
    }
    // getResourceName turns the numeric id into its full resource name (package:type/entry), so
    // the message names a layout id rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
