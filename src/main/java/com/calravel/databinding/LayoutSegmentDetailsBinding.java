/*
 * Holds typed references to the five children of the segment details layout, under a
 * RelativeLayout root. These are an ad container, a content frame, a player control, a progress
 * bar and an underwriting web view. inflate reads the layout and passes the root to bind. bind
 * resolves each child in a fixed order and throws a NullPointerException naming the first id not
 * found, so a returned binding has all five fields non-null.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.pma.feature.player.view.PlayerControl;
import com.calravel.view.UnderwritingWebView;

public final class LayoutSegmentDetailsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout adContainerView;

  @NonNull
  public final FrameLayout contentRoot;

  @NonNull
  public final PlayerControl player;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final UnderwritingWebView underwritingAdView;

  /**
   * The constructor is private; bind is the only way to build an instance.
   */
  private LayoutSegmentDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout adContainerView, @NonNull FrameLayout contentRoot,
      @NonNull PlayerControl player, @NonNull ProgressBar progressBar,
      @NonNull UnderwritingWebView underwritingAdView) {
    this.rootView = rootView;
    this.adContainerView = adContainerView;
    this.contentRoot = contentRoot;
    this.player = player;
    this.progressBar = progressBar;
    this.underwritingAdView = underwritingAdView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSegmentDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSegmentDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout's own root, with parent supplying only layout params.
    // addView below handles attaching, which requires a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.layout_segment_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSegmentDetailsBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.adContainerView;
      LinearLayout adContainerView = ViewBindings.findChildViewById(rootView, id);
      if (adContainerView == null) {
        break missingId;
      }

      id = R.id.contentRoot;
      FrameLayout contentRoot = ViewBindings.findChildViewById(rootView, id);
      if (contentRoot == null) {
        break missingId;
      }

      id = R.id.player;
      PlayerControl player = ViewBindings.findChildViewById(rootView, id);
      if (player == null) {
        break missingId;
      }

      // The on-demand layout uses the id progress_bar too. Each lookup searches only under the
      // root it is given, so the two do not clash.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.underwritingAdView;
      UnderwritingWebView underwritingAdView = ViewBindings.findChildViewById(rootView, id);
      if (underwritingAdView == null) {
        break missingId;
      }

      // The root cast happens after all five lookups. A root that is not a RelativeLayout throws
      // ClassCastException here.
      return new LayoutSegmentDetailsBinding((RelativeLayout) rootView, adContainerView,
          contentRoot, player, progressBar, underwritingAdView);
    }
    // For example, if player is absent, id is R.id.player and the message ends with that id's full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
