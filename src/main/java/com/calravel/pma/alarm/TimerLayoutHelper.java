/*
 * Binds one timer row's label, time text and on/off switch inside a given view, and forwards
 * switch changes to a callback. Clicks on the time text go to a separate callback. setToggleOn
 * updates the switch without firing the toggle callback. setEnabled changes the colours and
 * whether the time text can be clicked.
 */
package com.calravel.pma.alarm;

import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.annimon.stream.function.BooleanConsumer;
import com.calravel.R;

public class TimerLayoutHelper implements CompoundButton.OnCheckedChangeListener {
  private final TextView label;
  private final TextView time;
  private final Switch onOff;
  private BooleanConsumer onToggle;

  public TimerLayoutHelper(View view) {
    label = view.findViewById(R.id.label);
    time = view.findViewById(R.id.time);
    onOff = view.findViewById(R.id.on_off);
    // The helper is the switch's only listener, so both user toggles and setChecked calls reach
    // onCheckedChanged unless the listener is detached first.
    onOff.setOnCheckedChangeListener(this);
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Toggles made before setOnToggle is called are dropped.
    if (onToggle != null) {
      onToggle.accept(isChecked);
    }
  }

  public void setLabel(CharSequence text) {
    label.setText(text);
  }

  public void setOnClick(Runnable callback) {
    time.setOnClickListener(v -> callback.run());
  }

  public void setOnToggle(BooleanConsumer callback) {
    onToggle = callback;
  }

  public void setTime(CharSequence text) {
    time.setText(text);
  }

  /**
   * Detaching the listener around setChecked stops a programmatic state change from reaching
   * onToggle; only user toggles are forwarded.
   */
  public void setToggleOn(boolean toggleOn) {
    onOff.setOnCheckedChangeListener(null);
    onOff.setChecked(toggleOn);
    onOff.setOnCheckedChangeListener(this);
  }

  /**
   * Only the time text's clickability and the two text colours change here; the switch keeps its
   * enabled state.
   */
  public void setEnabled(boolean enabled) {
    if (enabled) {
      time.setEnabled(true);
      label.setTextColor(label.getResources().getColor(R.color.textPrimary));
      time.setTextColor(Color.argb(170, 68, 85, 255));
    } else {
      time.setEnabled(false);
      label.setTextColor(Color.argb(96, 96, 96, 96));
      time.setTextColor(Color.argb(32, 96, 96, 96));
    }
  }
}
