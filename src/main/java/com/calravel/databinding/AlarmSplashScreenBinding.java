/*
 * Binds the alarm_splash_screen layout: a RelativeLayout root with an alarm icon, the alarm time
 * and current time labels, an app title, and a cancel panel holding a cancel button and a label.
 * inflate inflates the layout and passes its root to bind. bind resolves the seven children by ID
 * in a fixed order and throws a NullPointerException naming the first one that is absent.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

public final class AlarmSplashScreenBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView alarmIcon;

  @NonNull
  public final TextView alarmTime;

  @NonNull
  public final TextView appTitle;

  @NonNull
  public final ImageView cancelButton;

  @NonNull
  public final TextView cancelLabel;

  @NonNull
  public final RelativeLayout cancelPanel;

  @NonNull
  public final TextView currentTime;

  /**
   * Private, so every instance comes from bind after all seven views have been found.
   */
  private AlarmSplashScreenBinding(@NonNull RelativeLayout rootView, @NonNull ImageView alarmIcon,
      @NonNull TextView alarmTime, @NonNull TextView appTitle, @NonNull ImageView cancelButton,
      @NonNull TextView cancelLabel, @NonNull RelativeLayout cancelPanel,
      @NonNull TextView currentTime) {
    this.rootView = rootView;
    this.alarmIcon = alarmIcon;
    this.alarmTime = alarmTime;
    this.appTitle = appTitle;
    this.cancelButton = cancelButton;
    this.cancelLabel = cancelLabel;
    this.cancelPanel = cancelPanel;
    this.currentTime = currentTime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlarmSplashScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlarmSplashScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the root passed to bind is the layout's own root; attaching
    // afterwards with a null parent throws at addView.
    View root = inflater.inflate(R.layout.alarm_splash_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlarmSplashScreenBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so breaking out of this block leaves the failing ID ready for the
    // message. If several views are missing, only the first one in this order is reported; for
    // example, with both cancel views missing, only R.id.cancel_button is named.
    missingId: {
      id = R.id.alarm_icon;
      ImageView alarmIcon = ViewBindings.findChildViewById(rootView, id);
      if (alarmIcon == null) {
        break missingId;
      }

      id = R.id.alarm_time;
      TextView alarmTime = ViewBindings.findChildViewById(rootView, id);
      if (alarmTime == null) {
        break missingId;
      }

      id = R.id.app_title;
      TextView appTitle = ViewBindings.findChildViewById(rootView, id);
      if (appTitle == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      ImageView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.cancel_label;
      TextView cancelLabel = ViewBindings.findChildViewById(rootView, id);
      if (cancelLabel == null) {
        break missingId;
      }

      // The cancel panel is looked up on its own, separate from the cancel button and label, so it
      // must carry its own ID in the layout.
      id = R.id.cancel_panel;
      RelativeLayout cancelPanel = ViewBindings.findChildViewById(rootView, id);
      if (cancelPanel == null) {
        break missingId;
      }

      id = R.id.current_time;
      TextView currentTime = ViewBindings.findChildViewById(rootView, id);
      if (currentTime == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all lookups succeed, so a root of another
      // type throws ClassCastException here.
      return new AlarmSplashScreenBinding((RelativeLayout) rootView, alarmIcon, alarmTime, appTitle,
          cancelButton, cancelLabel, cancelPanel, currentTime);
    }
    // Uses the resource name of the failed ID so the error is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
