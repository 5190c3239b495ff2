/*
 * Wraps a layout that is a single ImageView, available through getRoot. inflate loads
 * R.layout.pbs_visual_image and optionally adds it to parent. bind checks the root for null and
 * casts it.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calravel.R;

public final class PbsVisualImageBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private PbsVisualImageBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static PbsVisualImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PbsVisualImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the image takes layout params from parent but is added only by the
    // next step, which requires a non-null parent.
    View root = inflater.inflate(R.layout.pbs_visual_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PbsVisualImageBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the root is not an ImageView.
    return new PbsVisualImageBinding((ImageView) rootView);
  }
}
