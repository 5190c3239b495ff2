/*
 * Holds typed references to the eleven children of the expanded player layout, whose root must be
 * a LinearLayout. These include transport buttons, a media route button, a circular buffer
 * progress bar, a share panel and a fragment container. Either inflate overload reads the layout
 * and passes its root to bind. bind resolves the children one by one in a fixed order and throws a
 * NullPointerException naming the first id it cannot find, so a returned binding has every field
 * set.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.component.HoloCircularProgressBar;
import com.calravel.component.SharePanel;

public final class LayoutPlayerExpandedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout header;

  @NonNull
  public final HoloCircularProgressBar holoCircularBufferProgress;

  @NonNull
  public final MediaRouteButton mediaRouteButton;

  @NonNull
  public final ImageButton next;

  @NonNull
  public final ImageButton playPause;

  @NonNull
  public final LinearLayout playerControls;

  @NonNull
  public final ImageButton prev;

  /**
   * The binding holds only the container view, not any fragment placed inside it.
   */
  @NonNull
  public final FragmentContainerView seek;

  @NonNull
  public final SharePanel sharePanel;

  @NonNull
  public final ImageButton stop;

  @NonNull
  public final ImageButton switchToLive;

  /**
   * The constructor is private; only bind builds instances, after all eleven lookups succeed.
   */
  private LayoutPlayerExpandedBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout header,
      @NonNull HoloCircularProgressBar holoCircularBufferProgress,
      @NonNull MediaRouteButton mediaRouteButton, @NonNull ImageButton next,
      @NonNull ImageButton playPause, @NonNull LinearLayout playerControls,
      @NonNull ImageButton prev, @NonNull FragmentContainerView seek,
      @NonNull SharePanel sharePanel, @NonNull ImageButton stop,
      @NonNull ImageButton switchToLive) {
    this.rootView = rootView;
    this.header = header;
    this.holoCircularBufferProgress = holoCircularBufferProgress;
    this.mediaRouteButton = mediaRouteButton;
    this.next = next;
    this.playPause = playPause;
    this.playerControls = playerControls;
    this.prev = prev;
    this.seek = seek;
    this.sharePanel = sharePanel;
    this.stop = stop;
    this.switchToLive = switchToLive;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPlayerExpandedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPlayerExpandedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout's own root, with parent supplying only layout params. With
    // attachToParent true, addView is called on parent, so parent must be non-null.
    View root = inflater.inflate(R.layout.layout_player_expanded, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPlayerExpandedBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.header;
      // The search covers only descendants of rootView. A view with this id but another type makes
      // the assignment throw ClassCastException instead of reaching the missing-view error.
      FrameLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.holo_circular_buffer_progress;
      HoloCircularProgressBar holoCircularBufferProgress = ViewBindings.findChildViewById(rootView, id);
      if (holoCircularBufferProgress == null) {
        break missingId;
      }

      id = R.id.media_route_button;
      MediaRouteButton mediaRouteButton = ViewBindings.findChildViewById(rootView, id);
      if (mediaRouteButton == null) {
        break missingId;
      }

      id = R.id.next;
      ImageButton next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      // The collapsed player binding uses the ids play_pause and switch_to_live as well. There
      // switch_to_live is a TextView, while here it is an ImageButton, so each layout must declare
      // the type its binding expects.
      id = R.id.play_pause;
      ImageButton playPause = ViewBindings.findChildViewById(rootView, id);
      if (playPause == null) {
        break missingId;
      }

      id = R.id.player_controls;
      LinearLayout playerControls = ViewBindings.findChildViewById(rootView, id);
      if (playerControls == null) {
        break missingId;
      }

      id = R.id.prev;
      ImageButton prev = ViewBindings.findChildViewById(rootView, id);
      if (prev == null) {
        break missingId;
      }

      id = R.id.seek;
      FragmentContainerView seek = ViewBindings.findChildViewById(rootView, id);
      if (seek == null) {
        break missingId;
      }

      id = R.id.sharePanel;
      SharePanel sharePanel = ViewBindings.findChildViewById(rootView, id);
      if (sharePanel == null) {
        break missingId;
      }

      id = R.id.stop;
      ImageButton stop = ViewBindings.findChildViewById(rootView, id);
      if (stop == null) {
        break missingId;
      }

      id = R.id.switch_to_live;
      ImageButton switchToLive = ViewBindings.findChildViewById(rootView, id);
      if (switchToLive == null) {
        break missingId;
      }

      // The root is cast only after all children are found. A root that is not a LinearLayout
      // therefore throws ClassCastException here, not earlier.
      return new LayoutPlayerExpandedBinding((LinearLayout) rootView, header,
          holoCircularBufferProgress, mediaRouteButton, next, playPause, playerControls, prev, seek,
          sharePanel, stop, switchToLive);
    }
    // For example, if stop is absent, id is R.id.stop and the message ends with that id's full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
