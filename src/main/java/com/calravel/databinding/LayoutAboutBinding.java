/*
 * Exposes the views of the about screen layout as fields. The root is a LinearLayout kept in a
 * private field and returned by getRoot, and the same object is also published as the moreTab
 * field. A public field named rootView holds a nested RelativeLayout, not the root. bind resolves
 * the remaining children by id in a fixed order and throws naming the first absent id.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

public final class LayoutAboutBinding implements ViewBinding {
  /**
   * The actual root of the layout and what getRoot returns; it is not the rootView field below.
   */
  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView link1;

  @NonNull
  public final TextView link2;

  @NonNull
  public final LinearLayout moreTab;

  /**
   * A RelativeLayout found by the id rootView beneath the root, distinct from the root itself.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView versionText;

  private LayoutAboutBinding(
      @NonNull LinearLayout rootLayout,
      @NonNull ImageView image,
      @NonNull TextView link1,
      @NonNull TextView link2,
      @NonNull LinearLayout moreTab,
      @NonNull RelativeLayout rootView,
      @NonNull TextView versionText
  ) {
    this.rootLayout = rootLayout;
    this.image = image;
    this.link1 = link1;
    this.link2 = link2;
    this.moreTab = moreTab;
    this.rootView = rootView;
    this.versionText = versionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static LayoutAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAboutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.link_1;
      TextView link1 = ViewBindings.findChildViewById(rootView, id);
      if (link1 == null) {
        break missingId;
      }

      id = R.id.link_2;
      TextView link2 = ViewBindings.findChildViewById(rootView, id);
      if (link2 == null) {
        break missingId;
      }

      // No lookup here: the root itself fills this role, so id stays at R.id.link_2 and this view
      // can never be reported as missing.
      LinearLayout moreTab = (LinearLayout) rootView;

      id = R.id.rootView;
      // The trailing underscore keeps this local apart from the rootView parameter, which is still
      // needed for the next lookup and for the root cast.
      RelativeLayout rootView_ = ViewBindings.findChildViewById(rootView, id);
      if (rootView_ == null) {
        break missingId;
      }

      id = R.id.versionText;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      return new LayoutAboutBinding((LinearLayout) rootView, image, link1, link2, moreTab,
          rootView_, versionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
