/*
 * Gives typed access to the views of the activity_preroll layout: a progress bar, a skip button, a
 * video frame and an UnderwritingWebView inside a FrameLayout root. inflate inflates the layout
 * and passes its root to bind. bind finds each child by ID and throws a NullPointerException
 * naming the first one that is absent.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.view.UnderwritingWebView;

public final class ActivityPrerollBinding implements ViewBinding {
  /**
   * Backs getRoot and holds the same FrameLayout as the public rootView field, because bind passes
   * the cast root into both.
   */
  @NonNull
  private final FrameLayout rootView_;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageButton skip;

  @NonNull
  public final FrameLayout videoView;

  @NonNull
  public final UnderwritingWebView webView;

  private ActivityPrerollBinding(@NonNull FrameLayout rootView_, @NonNull ProgressBar progressBar,
      @NonNull FrameLayout rootView, @NonNull ImageButton skip, @NonNull FrameLayout videoView,
      @NonNull UnderwritingWebView webView) {
    this.rootView_ = rootView_;
    this.progressBar = progressBar;
    this.rootView = rootView;
    this.skip = skip;
    this.videoView = videoView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static ActivityPrerollBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrerollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached here, so the returned view is the layout root and not parent; the optional
    // attach comes after and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_preroll, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrerollBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The progress bar is checked before the root is cast, so a missing progress bar is reported
      // even when the root is not a FrameLayout.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // This cast root fills the public rootView field; no child lookup is made for it.
      FrameLayout layout = (FrameLayout) rootView;

      id = R.id.skip;
      ImageButton skip = ViewBindings.findChildViewById(rootView, id);
      if (skip == null) {
        break missingId;
      }

      id = R.id.videoView;
      FrameLayout videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      id = R.id.webView;
      UnderwritingWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new ActivityPrerollBinding((FrameLayout) rootView, progressBar, layout, skip, videoView,
          webView);
    }
    // The resource name of the failed lookup's ID goes into the message, for example the name of
    // R.id.skip when the skip button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
