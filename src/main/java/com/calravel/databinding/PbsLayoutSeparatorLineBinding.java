/*
 * Wraps a separator line layout as a plain View with no children to resolve. inflate reads
 * R.layout.pbs__layout_separator_line and forwards the result to bind. bind only rejects null.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calravel.R;

public final class PbsLayoutSeparatorLineBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private PbsLayoutSeparatorLineBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PbsLayoutSeparatorLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PbsLayoutSeparatorLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params without attaching; attaching happens next only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.pbs__layout_separator_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PbsLayoutSeparatorLineBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No cast is made because the root is typed as View, so bind accepts any non-null view.
    return new PbsLayoutSeparatorLineBinding(rootView);
  }
}
