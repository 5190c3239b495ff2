package com.calravel.pma.alarm.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts scheduled by {@link AlarmManagerContext#createOperation(Signal)}
 * (data {@code alarm://<package>/<target>?<params>}) and hands them to the context,
 * which delivers the signal to the {@link AlarmManager} of its target.
 */
public final class AlarmReceiver extends BroadcastReceiver {
  /**
   * Only the data Uri is passed on. Extras on the intent are not read.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    AlarmManagerContext.getSharedInstance(context).postReceivedSignal(intent.getData());
  }
}
