/*
 * Maps signals onto exact system alarms whose broadcast intents carry the signal encoded as a URI,
 * and turns received URIs back into signals on a shared event bus. One lazily created instance per
 * process holds the system AlarmManager and the bus. Each AlarmManager from createManager sees
 * only the bus signals whose target matches its own.
 */
package com.calravel.pma.alarm.app;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.AlarmManagerCompat;
import androidx.core.content.ContextCompat;

import com.annimon.stream.Objects;
import com.calravel.commons.lang.LangUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.Map;

import org.threeten.bp.Instant;

public final class AlarmManagerContext {
  public static final String ALARM_URI_SCHEME = "alarm";
  private static AlarmManagerContext instance;

  final android.app.AlarmManager alarmManager;
  private final Application app;
  /**
   * Signals posted before anyone subscribes are not replayed; BUFFER only queues items for slow
   * subscribers.
   */
  private final PublishSubject<Signal> eventBus = PublishSubject.create();

  private AlarmManagerContext(Application app) {
    this.app = app;
    alarmManager = Objects.requireNonNull(ContextCompat.getSystemService(app, android.app.AlarmManager.class));
  }

  public AlarmManager createManager(String target) {
    Flowable<Signal> flow = eventBus.toFlowable(BackpressureStrategy.BUFFER)
            .filter(s -> s.target.equals(target));
    return new AlarmManager(this, target, flow);
  }

  void schedule(Signal signal, Instant when) {
    // Exact RTC_WAKEUP alarm that may fire in idle mode; the time is wall-clock epoch
    // milliseconds.
    AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, android.app.AlarmManager.RTC_WAKEUP,
            when.toEpochMilli(), createOperation(signal));
  }

  void cancel(Signal signal) {
    // Cancelling works by rebuilding an equal PendingIntent; Android matches intents by component
    // and data URI, so the target and parameters must equal those used at scheduling.
    alarmManager.cancel(createOperation(signal));
  }

  PendingIntent createOperation(Signal signal) {
    Uri uri = toUri(signal);
    Intent intent = new Intent(app, AlarmReceiver.class).setData(uri);
    int flags = PendingIntent.FLAG_UPDATE_CURRENT;
    // Request code 0 for every signal, so only the data URI tells PendingIntents apart.
    // FLAG_UPDATE_CURRENT reuses an existing matching one.
    return PendingIntent.getBroadcast(app, 0, intent, flags);
  }

  /**
   * Each received URI is parsed and emitted to every manager's filtered stream.
   */
  void postReceivedSignal(Uri uri) {
    eventBus.onNext(fromUri(uri));
  }

  Signal fromUri(Uri uri) {
    // The scheme comparison ignores case, while the authority must exactly equal this app's
    // package name.
    LangUtils.require(AlarmManagerContext.ALARM_URI_SCHEME.equalsIgnoreCase(uri.getScheme()),
            "scheme should be:" + AlarmManagerContext.ALARM_URI_SCHEME);
    LangUtils.require(app.getPackageName().equals(uri.getAuthority()), "authority should be app package id");
    LangUtils.require(!uri.getPathSegments().isEmpty(), "wrong path structure");

    // Single path segment - the target itself.
    // Two segments - the second one is the target.
    String segment;
    List<String> segments = uri.getPathSegments();
    segment = segments.size() == 2 ? segments.get(1) : segments.get(0);
    LangUtils.require(!segment.isEmpty(), "target identifier name is empty");
    Signal signal = new Signal(segment);

    // Query part - signal params
    for (String paramName : uri.getQueryParameterNames()) {
      signal.putParam(paramName, uri.getQueryParameter(paramName));
    }
    return signal;
  }

  /**
   * Produces a single-segment path, so fromUri reads the target back from segment zero.
   */
  Uri toUri(Signal signal) {
    Uri.Builder builder = new Uri.Builder()
            .scheme(AlarmManagerContext.ALARM_URI_SCHEME)
            .authority(app.getPackageName())
            .appendPath(signal.target);
    for (Map.Entry<String, String> pair : signal.payload.entrySet()) {
      builder.appendQueryParameter(pair.getKey(), pair.getValue());
    }
    return builder.build();
  }

  @SuppressWarnings("DuplicatedCode")
  public static AlarmManagerContext getSharedInstance(Context context) {
    // Keeps the application context rather than the caller's context, so the singleton does not
    // hold an Activity.
    if (instance == null) {
      Application app = (Application) context.getApplicationContext();
      instance = new AlarmManagerContext(app);
    }
    return instance;
  }
}
