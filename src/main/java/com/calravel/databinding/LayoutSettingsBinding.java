/*
 * Holds typed references to the settings layout. Its LinearLayout root is also exposed as moreTab,
 * alongside the settings list inside it. inflate passes the root to bind, which looks up only the
 * list by id and throws a NullPointerException naming it if absent.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

public final class LayoutSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * moreTab is the root itself, not a child; it and getRoot return the same object.
   */
  @NonNull
  public final LinearLayout moreTab;

  @NonNull
  public final ListView settingsList;

  private LayoutSettingsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout moreTab,
      @NonNull ListView settingsList) {
    this.rootView = rootView;
    this.moreTab = moreTab;
    this.settingsList = settingsList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout's own root. addView below attaches it when asked, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSettingsBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error below.
    int id;
    missingId: {
      // The root is cast rather than searched, since the child lookup below starts under it. A
      // root that is not a LinearLayout throws ClassCastException before the list is checked.
      LinearLayout moreTab = (LinearLayout) rootView;
      id = R.id.settings_list;
      ListView settingsList = ViewBindings.findChildViewById(rootView, id);
      if (settingsList == null) {
        break missingId;
      }

      return new LayoutSettingsBinding((LinearLayout) rootView, moreTab, settingsList);
    }
    // Only settings_list can lead here, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
