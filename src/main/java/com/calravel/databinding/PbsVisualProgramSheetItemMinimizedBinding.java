/*
 * Wraps the minimized form of a visual program sheet item, which exposes only its FrameLayout
 * root. inflate loads R.layout.pbs_visual_program_sheet_item_minimized and optionally adds it to
 * parent. bind checks the root for null and casts it.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calravel.R;

public final class PbsVisualProgramSheetItemMinimizedBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private PbsVisualProgramSheetItemMinimizedBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PbsVisualProgramSheetItemMinimizedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PbsVisualProgramSheetItemMinimizedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params without attaching; the next step attaches only on request and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.pbs_visual_program_sheet_item_minimized, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PbsVisualProgramSheetItemMinimizedBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the root is not a FrameLayout; there are no child views to
    // resolve.
    return new PbsVisualProgramSheetItemMinimizedBinding((FrameLayout) rootView);
  }
}
