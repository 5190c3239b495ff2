/*
 * Gives typed access to a web tab layout: a WebView with a progress bar, a player control and a
 * margin view under a RelativeLayout root. inflate builds the tree from R.layout.layout_web and
 * delegates to bind. bind looks up each child by id in a fixed order and throws on the first one
 * that is missing. The root is also exposed as webTab.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.pma.feature.player.view.PlayerControl;

public final class LayoutWebBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final PlayerControl player;

  @NonNull
  public final View playerMargin;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RelativeLayout webTab;

  @NonNull
  public final WebView webView;

  private LayoutWebBinding(@NonNull RelativeLayout rootView, @NonNull PlayerControl player,
      @NonNull View playerMargin, @NonNull ProgressBar progressBar,
      @NonNull RelativeLayout webTab, @NonNull WebView webView) {
    this.rootView = rootView;
    this.player = player;
    this.playerMargin = playerMargin;
    this.progressBar = progressBar;
    this.webTab = webTab;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only, because attachToRoot is false; attachToParent true with
    // a null parent throws at addView.
    View root = inflater.inflate(R.layout.layout_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWebBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception.
    int id;
    missingId: {
      // Checks run in the order player, player_margin, progress_bar, webView, and the first absent
      // view decides the id reported below.
      id = R.id.player;
      PlayerControl player = ViewBindings.findChildViewById(rootView, id);
      if (player == null) {
        break missingId;
      }

      id = R.id.player_margin;
      View playerMargin = ViewBindings.findChildViewById(rootView, id);
      if (playerMargin == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // webTab is the root cast, not a looked-up child, so it needs no null check; a root of
      // another type throws ClassCastException here.
      RelativeLayout webTab = (RelativeLayout) rootView;

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root is cast again, so rootView and webTab hold the same RelativeLayout.
      return new LayoutWebBinding((RelativeLayout) rootView, player, playerMargin, progressBar,
          webTab, webView);
    }
    // id holds whichever lookup failed; for example, a layout lacking only webView passes three
    // checks and reports webView's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
