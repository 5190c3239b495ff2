/*
 * Binds the player__now_playing_expanded layout by inflating it into a caller-supplied container
 * and treating that container as the root. bind resolves five required children in a fixed order:
 * a program pane, three TextViews and a Table. It stops at the first one that is missing and
 * reports its resource name in a NullPointerException. No cast is applied to the root, so any View
 * type works as long as the children are found beneath it.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.pma.feature.nowplaying.view.Table;

import java.util.Objects;

public final class PlayerNowPlayingExpandedBinding implements ViewBinding {
  /**
   * After inflate this is the parent container the layout was inflated into.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout nowPlayingProgramPane;

  @NonNull
  public final TextView onDemandPlayingTextView;

  @NonNull
  public final TextView programName;

  @NonNull
  public final TextView programPeriod;

  @NonNull
  public final Table scheduleView;

  private PlayerNowPlayingExpandedBinding(@NonNull View rootView,
      @NonNull LinearLayout nowPlayingProgramPane, @NonNull TextView onDemandPlayingTextView,
      @NonNull TextView programName, @NonNull TextView programPeriod,
      @NonNull Table scheduleView) {
    this.rootView = rootView;
    this.nowPlayingProgramPane = nowPlayingProgramPane;
    this.onDemandPlayingTextView = onDemandPlayingTextView;
    this.programName = programName;
    this.programPeriod = programPeriod;
    this.scheduleView = scheduleView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerNowPlayingExpandedBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent up front, because the layout has nothing else to be inflated into or
    // bound against.
    Objects.requireNonNull(parent, "parent");
    // Attaches the inflated views to parent; bind then searches parent for them.
    inflater.inflate(R.layout.player__now_playing_expanded, parent);
    return bind(parent);
  }

  @NonNull
  public static PlayerNowPlayingExpandedBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    int id;
    // Each required lookup sets id before searching, so a break leaves id on the view that was not
    // found. The checks stop at the first miss in this order.
    missingId: {
      id = R.id.nowPlayingProgramPane;
      LinearLayout nowPlayingProgramPane = ViewBindings.findChildViewById(rootView, id);
      if (nowPlayingProgramPane == null) {
        break missingId;
      }

      id = R.id.onDemandPlayingTextView;
      TextView onDemandPlayingTextView = ViewBindings.findChildViewById(rootView, id);
      if (onDemandPlayingTextView == null) {
        break missingId;
      }

      id = R.id.programName;
      TextView programName = ViewBindings.findChildViewById(rootView, id);
      if (programName == null) {
        break missingId;
      }

      id = R.id.programPeriod;
      TextView programPeriod = ViewBindings.findChildViewById(rootView, id);
      if (programPeriod == null) {
        break missingId;
      }

      id = R.id.scheduleView;
      Table scheduleView = ViewBindings.findChildViewById(rootView, id);
      if (scheduleView == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; rootView is stored as given, without a cast.
      return new PlayerNowPlayingExpandedBinding(rootView, nowPlayingProgramPane,
          onDemandPlayingTextView, programName, programPeriod, scheduleView);
    }
    // Converts the failed id to its resource name so the exception text identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
