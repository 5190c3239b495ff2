/*
 * Wraps the blank_layout view, whose LinearLayout root has no child views bound. bind only checks
 * that the root is not null and casts it, and inflate creates the layout before passing it to
 * bind.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calravel.R;

public final class BlankLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private BlankLayoutBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BlankLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BlankLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the LinearLayout root is returned; addView then attaches it when
    // asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.blank_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlankLayoutBinding bind(@NonNull View rootView) {
    // This explicit null check is the only validation, because no child lookups can fail.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout throws ClassCastException here.
    return new BlankLayoutBinding((LinearLayout) rootView);
  }
}
