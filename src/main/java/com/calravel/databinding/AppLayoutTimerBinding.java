/*
 * Binds the app__layout_timer layout: a CustomLayout root holding a label, a time text view and a
 * CustomSwitch on/off toggle. inflate inflates the layout and passes its root to bind, which finds
 * the three children by ID and throws a NullPointerException naming the first one that is missing.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.app.CustomLayout;
import com.calravel.app.CustomSwitch;

public final class AppLayoutTimerBinding implements ViewBinding {
  @NonNull
  private final CustomLayout rootView;

  @NonNull
  public final TextView label;

  @NonNull
  public final CustomSwitch onOff;

  @NonNull
  public final TextView time;

  /**
   * Private, so instances exist only after bind has found all three children.
   */
  private AppLayoutTimerBinding(@NonNull CustomLayout rootView, @NonNull TextView label,
      @NonNull CustomSwitch onOff, @NonNull TextView time) {
    this.rootView = rootView;
    this.label = label;
    this.onOff = onOff;
    this.time = time;
  }

  @Override
  @NonNull
  public CustomLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppLayoutTimerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppLayoutTimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Left unattached so the returned view is the CustomLayout root; if attachToParent is true,
    // parent must not be null.
    View root = inflater.inflate(R.layout.app__layout_timer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppLayoutTimerBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run as label, on_off, then time, and the first null one decides which ID is
    // reported.
    missingId: {
      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.on_off;
      CustomSwitch onOff = ViewBindings.findChildViewById(rootView, id);
      if (onOff == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // The root is cast to CustomLayout only after all lookups succeed; a root of another type
      // throws ClassCastException here.
      return new AppLayoutTimerBinding((CustomLayout) rootView, label, onOff, time);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
