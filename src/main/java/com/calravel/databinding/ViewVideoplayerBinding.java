/*
 * Binds the view_videoplayer layout: a cover image, a MediaRouteButton from the AndroidX media
 * router library, a play icon, a progress bar, a share icon, a top panel and a FrameLayout video
 * area. inflate attaches the layout into a required parent and then binds that parent as the root.
 * bind requires all seven views and looks them up in declaration order. It throws a
 * NullPointerException naming the first missing id, or returns a holder with every field set.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

import java.util.Objects;

public final class ViewVideoplayerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final MediaRouteButton mediaRouteButton;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView shareIcon;

  @NonNull
  public final LinearLayout topPanel;

  @NonNull
  public final FrameLayout videoView;

  private ViewVideoplayerBinding(@NonNull View rootView, @NonNull ImageView coverImage,
      @NonNull MediaRouteButton mediaRouteButton, @NonNull ImageView playIcon,
      @NonNull ProgressBar progressBar, @NonNull ImageView shareIcon,
      @NonNull LinearLayout topPanel, @NonNull FrameLayout videoView) {
    this.rootView = rootView;
    this.coverImage = coverImage;
    this.mediaRouteButton = mediaRouteButton;
    this.playIcon = playIcon;
    this.progressBar = progressBar;
    this.shareIcon = shareIcon;
    this.topPanel = topPanel;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewVideoplayerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here; otherwise the layout's views are added to parent and parent
    // becomes the binding root.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.view_videoplayer, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewVideoplayerBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    // id is set before each lookup, so a break names the exact view not found. For example, if
    // coverImage and media_route_button resolve but playIcon is null, the error names
    // R.id.playIcon.
    missingId: {
      id = R.id.coverImage;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      // The lookup is generic, so the result is assigned as a MediaRouteButton; a view of another
      // type under this id would fail the implicit cast.
      id = R.id.media_route_button;
      MediaRouteButton mediaRouteButton = ViewBindings.findChildViewById(rootView, id);
      if (mediaRouteButton == null) {
        break missingId;
      }

      id = R.id.playIcon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      // This binding uses R.id.progressBar, a different resource from the R.id.progress_bar used
      // by the splash and river bindings.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.shareIcon;
      ImageView shareIcon = ViewBindings.findChildViewById(rootView, id);
      if (shareIcon == null) {
        break missingId;
      }

      id = R.id.topPanel;
      LinearLayout topPanel = ViewBindings.findChildViewById(rootView, id);
      if (topPanel == null) {
        break missingId;
      }

      id = R.id.videoView;
      FrameLayout videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed; the root is stored without a cast.
      return new ViewVideoplayerBinding(rootView, coverImage, mediaRouteButton, playIcon,
          progressBar, shareIcon, topPanel, videoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
