/*
 * Wraps the splash_screen layout so callers get its progress bar, favorite button and splash image
 * as typed fields instead of repeated id lookups. Either inflate overload builds the view tree and
 * passes its root to bind. bind finds each required child by id and stops with an exception naming
 * the first one that is missing; otherwise it builds the immutable holder. The layout's root is
 * kept and returned by getRoot.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

public final class SplashScreenBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button selectFavoriteButton;

  @NonNull
  public final ImageView splashImageView;

  private SplashScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull Button selectFavoriteButton,
      @NonNull ImageView splashImageView) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.selectFavoriteButton = selectFavoriteButton;
    this.splashImageView = splashImageView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the XML root's layout params are not resolved against any
    // container and the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes attach=false and adds the view afterward, so the returned root is
    // the layout's own view and not the parent, while the parent still supplies layout params. A
    // true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.splash_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashScreenBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    // Each step sets id before its lookup, so a break leaves id on the view that was not found.
    // For example, if the progress bar and button resolve but the image does not, the message
    // names R.id.splashImageView.
    missingId: {
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.selectFavoriteButton;
      Button selectFavoriteButton = ViewBindings.findChildViewById(rootView, id);
      if (selectFavoriteButton == null) {
        break missingId;
      }

      id = R.id.splashImageView;
      ImageView splashImageView = ViewBindings.findChildViewById(rootView, id);
      if (splashImageView == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new SplashScreenBinding((RelativeLayout) rootView, progressBar, selectFavoriteButton,
          splashImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns the int id back into its resource name, so the message shows a
    // readable id rather than a number.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
