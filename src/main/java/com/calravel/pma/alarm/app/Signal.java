/*
 * Carries an alarm's target name and string parameters and, once a manager is attached, can
 * schedule or cancel itself. Equality uses only the target and parameters, so a rebuilt signal
 * equals the one that was scheduled.
 */
package com.calravel.pma.alarm.app;

import com.annimon.stream.Objects;
import com.annimon.stream.Optional;

import java.util.HashMap;

import org.threeten.bp.Instant;

public final class Signal {
  final String target;
  final HashMap<String, String> payload;
  private AlarmManager alarmManager;

  Signal(String target) {
    this.target = target;
    payload = new HashMap<>();
  }

  /**
   * A null value removes the key, so the payload never holds null values, which the URI encoding
   * relies on.
   */
  public Signal putParam(String key, String value) {
    if (value != null) {
      payload.put(key, value);
    } else {
      payload.remove(key);
    }
    return this;
  }

  public Optional<String> getParam(String key) {
    return Optional.ofNullable(payload.get(key));
  }

  /**
   * Needs a manager attached through AlarmManager.createSignal or AlarmManager.signals; a signal
   * without one fails here.
   */
  public Signal schedule(Instant when) {
    alarmManager.schedule(this, when);
    return this;
  }

  public Signal cancel() {
    alarmManager.cancel(this);
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Signal signal = (Signal) o;
    return target.equals(signal.target) && payload.equals(signal.payload);
  }

  @Override
  public int hashCode() {
    // The attached manager is left out, matching equals.
    return Objects.hash(target, payload);
  }

  Signal setAlarmManager(AlarmManager alarmManager) {
    this.alarmManager = alarmManager;
    return this;
  }
}
