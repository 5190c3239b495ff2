/*
 * Wraps an empty program sheet item whose only exposed view is its RelativeLayout root. inflate
 * loads R.layout.pbs_program_sheet_item_empty, adds it to parent when attachToParent is true, and
 * returns the holder from bind.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calravel.R;

public final class PbsProgramSheetItemEmptyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private PbsProgramSheetItemEmptyBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PbsProgramSheetItemEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PbsProgramSheetItemEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so layout params come from it; attaching is done separately, and it
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.pbs_program_sheet_item_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PbsProgramSheetItemEmptyBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the layout's root is not a RelativeLayout; there are no
    // children to look up.
    return new PbsProgramSheetItemEmptyBinding((RelativeLayout) rootView);
  }
}
