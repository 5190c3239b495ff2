/*
 * Holds typed references to the nine views of the collapsed player bar. Unlike a binding with its
 * own root, inflate adds the layout's views straight into the given parent and then binds that
 * parent, so getRoot returns the caller's container. bind accepts any View as root without a cast.
 * It checks the nine required children in order and throws a NullPointerException naming the first
 * one it cannot find.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

import java.util.Objects;

public final class LayoutPlayerCollapsedBinding implements ViewBinding {
  /**
   * rootView is whatever view was passed to bind. After inflate, it is the caller's parent, which
   * may hold other children besides these.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton cancel;

  @NonNull
  public final ImageButton expand;

  @NonNull
  public final TextView onDemandInfoTitle;

  @NonNull
  public final LinearLayout onDemandPanel;

  @NonNull
  public final ImageButton playOnDemand;

  @NonNull
  public final ImageButton playPause;

  @NonNull
  public final FrameLayout playPauseContainer;

  @NonNull
  public final ProgressBar progressBarBufferProgress;

  @NonNull
  public final TextView switchToLive;

  private LayoutPlayerCollapsedBinding(@NonNull View rootView, @NonNull ImageButton cancel,
      @NonNull ImageButton expand, @NonNull TextView onDemandInfoTitle,
      @NonNull LinearLayout onDemandPanel, @NonNull ImageButton playOnDemand,
      @NonNull ImageButton playPause, @NonNull FrameLayout playPauseContainer,
      @NonNull ProgressBar progressBarBufferProgress, @NonNull TextView switchToLive) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.expand = expand;
    this.onDemandInfoTitle = onDemandInfoTitle;
    this.onDemandPanel = onDemandPanel;
    this.playOnDemand = playOnDemand;
    this.playPause = playPause;
    this.playPauseContainer = playPauseContainer;
    this.progressBarBufferProgress = progressBarBufferProgress;
    this.switchToLive = switchToLive;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPlayerCollapsedBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A parent is required here: the inflated views are attached to it directly, and it then
    // becomes the binding's root.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the layout's views to parent, so its return value is not
    // needed. bind then searches parent for the required ids.
    inflater.inflate(R.layout.layout_player_collapsed, parent);
    return bind(parent);
  }

  @NonNull
  public static LayoutPlayerCollapsedBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.cancel;
      // Lookups run in field order, and the first null ends the search, so views after it are
      // never checked.
      ImageButton cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.expand;
      ImageButton expand = ViewBindings.findChildViewById(rootView, id);
      if (expand == null) {
        break missingId;
      }

      id = R.id.on_demand_info_title;
      TextView onDemandInfoTitle = ViewBindings.findChildViewById(rootView, id);
      if (onDemandInfoTitle == null) {
        break missingId;
      }

      id = R.id.on_demand_panel;
      LinearLayout onDemandPanel = ViewBindings.findChildViewById(rootView, id);
      if (onDemandPanel == null) {
        break missingId;
      }

      id = R.id.play_on_demand;
      ImageButton playOnDemand = ViewBindings.findChildViewById(rootView, id);
      if (playOnDemand == null) {
        break missingId;
      }

      id = R.id.play_pause;
      ImageButton playPause = ViewBindings.findChildViewById(rootView, id);
      if (playPause == null) {
        break missingId;
      }

      id = R.id.play_pause_container;
      FrameLayout playPauseContainer = ViewBindings.findChildViewById(rootView, id);
      if (playPauseContainer == null) {
        break missingId;
      }

      id = R.id.progress_bar_buffer_progress;
      ProgressBar progressBarBufferProgress = ViewBindings.findChildViewById(rootView, id);
      if (progressBarBufferProgress == null) {
        break missingId;
      }

      id = R.id.switch_to_live;
      TextView switchToLive = ViewBindings.findChildViewById(rootView, id);
      if (switchToLive == null) {
        break missingId;
      }

      // rootView is stored as given, with no cast, so bind also works on any container holding
      // these ids.
      return new LayoutPlayerCollapsedBinding(rootView, cancel, expand, onDemandInfoTitle,
          onDemandPanel, playOnDemand, playPause, playPauseContainer, progressBarBufferProgress,
          switchToLive);
    }
    // For example, with switch_to_live absent, id is R.id.switch_to_live and the message ends with
    // that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
