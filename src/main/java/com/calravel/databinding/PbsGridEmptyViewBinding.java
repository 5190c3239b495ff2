/*
 * Binds a layout whose whole tree is a single TextView. inflate reads R.layout.pbs_grid_empty_view
 * and passes the result to bind. bind checks for null and wraps the root, which is reachable both
 * through getRoot and through the empty field.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calravel.R;

public final class PbsGridEmptyViewBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView empty;

  private PbsGridEmptyViewBinding(@NonNull TextView rootView, @NonNull TextView empty) {
    this.rootView = rootView;
    this.empty = empty;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static PbsGridEmptyViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PbsGridEmptyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pbs_grid_empty_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PbsGridEmptyViewBinding bind(@NonNull View rootView) {
    // This explicit check means callers that ignore the annotation get a NullPointerException with
    // the message rootView instead of a failure later.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // There is no child lookup: empty is the root cast to TextView, so a root of another type
    // throws ClassCastException.
    TextView empty = (TextView) rootView;

    return new PbsGridEmptyViewBinding((TextView) rootView, empty);
  }
}
