/*
 * Binds one target name to the shared AlarmManagerContext and attaches itself to every signal it
 * creates or emits, so that Signal.schedule and Signal.cancel can delegate back to it.
 */
package com.calravel.pma.alarm.app;

import com.calravel.pma.alarm.api.SystemAlarmManager;

import io.reactivex.Flowable;

import org.threeten.bp.Instant;

public final class AlarmManager implements SystemAlarmManager<Signal> {
  private final AlarmManagerContext amContext;
  private final String target;
  private final Flowable<Signal> signals;

  /**
   * Package-private; AlarmManagerContext.createManager supplies a stream already filtered to this
   * target.
   */
  AlarmManager(AlarmManagerContext amContext, String target, Flowable<Signal> signals) {
    this.amContext = amContext;
    this.target = target;
    this.signals = signals;
  }

  @Override
  public Signal createSignal() {
    return injectControls(new Signal(target));
  }

  @Override
  public void schedule(Signal signal, Instant when) {
    amContext.schedule(signal, when);
  }

  @Override
  public void cancel(Signal signal) {
    amContext.cancel(signal);
  }

  @Override
  public Flowable<Signal> signals() {
    // Signals rebuilt from a received URI carry no manager, so one is attached to each before
    // subscribers see it.
    return signals.doOnNext(this::injectControls);
  }

  private Signal injectControls(Signal signal) {
    return signal.setAlarmManager(this);
  }
}
