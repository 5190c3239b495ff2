/*
 * Schedules a PendingIntent for an epoch-millisecond wall-clock time. On Lollipop and later it
 * registers a system alarm clock whose show intent opens LauncherActivity; on earlier versions it
 * sets an RTC_WAKEUP alarm that wakes the device.
 */
package com.calravel.service;

import android.app.AlarmManager;
import android.app.LauncherActivity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.calravel.App;

public class AlarmManagers {
    public static void set(AlarmManager alarmManager, long time, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            App app = App.ctx();
            Intent showIntent = new Intent(app, LauncherActivity.class);

            PendingIntent showPendingIntent = PendingIntent.getActivity(app, 0, showIntent, 0);
            AlarmManager.AlarmClockInfo alarmInfo = new AlarmManager.AlarmClockInfo(time, showPendingIntent);
            // setAlarmClock makes the alarm exact and visible to the system as the next alarm
            // clock.
            alarmManager.setAlarmClock(alarmInfo, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }
}
