/*
 * Wraps a layout that is a single ImageButton, returned as the root with no separate fields.
 * inflate loads R.layout.pbs__layout_stay_connected_btn and optionally adds it to parent. bind
 * checks the root for null and casts it.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calravel.R;

public final class PbsLayoutStayConnectedBtnBinding implements ViewBinding {
  @NonNull
  private final ImageButton rootView;

  private PbsLayoutStayConnectedBtnBinding(@NonNull ImageButton rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageButton getRoot() {
    return rootView;
  }

  @NonNull
  public static PbsLayoutStayConnectedBtnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PbsLayoutStayConnectedBtnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the button layout params from parent;
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.pbs__layout_stay_connected_btn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PbsLayoutStayConnectedBtnBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the root is not an ImageButton; the button is reachable only
    // through getRoot.
    return new PbsLayoutStayConnectedBtnBinding((ImageButton) rootView);
  }
}
