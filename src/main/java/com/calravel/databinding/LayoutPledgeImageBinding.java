/*
 * Holds typed references to a header logo and a pledge image under a LinearLayout root. Either
 * inflate overload reads the layout and passes its root to bind. bind looks up both images in turn
 * and throws a NullPointerException naming the first one absent.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

public final class LayoutPledgeImageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView headerLogo;

  @NonNull
  public final ImageView pledgeImageView;

  private LayoutPledgeImageBinding(@NonNull LinearLayout rootView, @NonNull ImageView headerLogo,
      @NonNull ImageView pledgeImageView) {
    this.rootView = rootView;
    this.headerLogo = headerLogo;
    this.pledgeImageView = pledgeImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPledgeImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPledgeImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout's own root, with parent supplying only layout params.
    // addView below attaches it when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_pledge_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPledgeImageBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.header_logo;
      // header_logo is checked first, so if both images are missing, the message names
      // header_logo.
      ImageView headerLogo = ViewBindings.findChildViewById(rootView, id);
      if (headerLogo == null) {
        break missingId;
      }

      id = R.id.pledgeImageView;
      ImageView pledgeImageView = ViewBindings.findChildViewById(rootView, id);
      if (pledgeImageView == null) {
        break missingId;
      }

      // The root cast comes last, so a root of another type throws ClassCastException only after
      // both images were found.
      return new LayoutPledgeImageBinding((LinearLayout) rootView, headerLogo, pledgeImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
