/*
 * Defines how signals of type T are created, scheduled for an instant, cancelled and published.
 */
package com.calravel.pma.alarm.api;

import org.reactivestreams.Publisher;
import org.threeten.bp.Instant;

public interface SystemAlarmManager<T> {
  T createSignal();

  void schedule(T signal, Instant triggerAtTime);

  void cancel(T signal);

  Publisher<T> signals();
}
