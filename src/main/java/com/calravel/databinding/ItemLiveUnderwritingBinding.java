/*
 * Wraps the underwriting item layout, whose root is itself an UnderwritingWebView, and exposes
 * that view through getRoot with its own type.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calravel.R;
import com.calravel.view.UnderwritingWebView;

public final class ItemLiveUnderwritingBinding implements ViewBinding {
  @NonNull
  private final UnderwritingWebView rootView;

  private ItemLiveUnderwritingBinding(@NonNull UnderwritingWebView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public UnderwritingWebView getRoot() {
    // Returns the concrete type, narrowing the View declared by ViewBinding, so callers need no
    // cast.
    return rootView;
  }

  @NonNull
  public static ItemLiveUnderwritingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLiveUnderwritingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_live_underwriting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLiveUnderwritingBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if bind is handed a root of any other view type, for
    // example one inflated from a different layout.
    return new ItemLiveUnderwritingBinding((UnderwritingWebView) rootView);
  }
}
