/*
 * Schedules and cancels one wake-up alarm and one sleep timer through the system AlarmManager. It
 * stores each one's enabled flag and time in the shared SettingsProvider singleton, so
 * restoreState can register them again later, for example after boot. The alarm starts
 * AlarmService through a PendingIntent built once in the constructor. The sleep timer starts
 * SleepTimerService through a PendingIntent rebuilt on each enable. Every enable first runs the
 * matching disable, so at most one registration of each kind is pending, and every change ends
 * with updateIcons broadcasting both flags.
 */
package com.calravel.pma.alarm;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.calravel.configuration.SettingsProvider;
import com.calravel.rbm.impl.TimeUtils;
import com.calravel.service.AlarmManagers;
import com.calravel.service.AlarmService;
import com.calravel.service.SleepTimerService;
import com.calravel.utils.LogUtils;

import java.util.Date;

public class TimeService {
    private static final String TAG = "TimeService";

    private final Application context;
    private final AlarmManager alarmManager;
    /**
     * Built once with request code 0 and no flags, and reused for both scheduling and cancelling,
     * since AlarmManager.cancel matches an equal PendingIntent.
     */
    private final PendingIntent alarmIntent;
    /**
     * Null until enableSleepTimer runs and again after disableSleepTimer, which only calls
     * AlarmManager.cancel while it is set.
     */
    private PendingIntent sleepTimerIntent;

    /**
     * Action of the broadcast sent by updateIcons; SHOW_ALARM_ICON and SHOW_SLEEP_TIMER_ICON name
     * its two boolean extras.
     */
    public static final String SHOW_ICONS_BROADCAST = "time-service-show-icons";
    public static final String SHOW_ALARM_ICON = "alarm-icon";
    public static final String SHOW_SLEEP_TIMER_ICON = "sleep_timer-icon";

    public TimeService(Application context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, AlarmService.class);
        // From API 26 the service is started as a foreground service, and AlarmService answers by
        // calling startForeground in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            alarmIntent = PendingIntent.getForegroundService(context, 0, intent, 0);
        } else {
            alarmIntent = PendingIntent.getService(context, 0, intent, 0);
        }
    }

    /**
     * Registers again whichever schedule the settings mark enabled, using the stored times; the
     * enable methods write those same values back.
     */
    public void restoreState() {
        LogUtils.d(TAG, "Restore state");
        SettingsProvider settings = getSettingsProvider();

        if (settings.isAlarmEnabled())
            enableAlarm(settings.getAlarmTime());

        if (settings.isSleepTimerEnabled())
            enableSleepTimer(settings.sleepTimerTime.get());
    }

    public void enableAlarm(Date date) {
        LogUtils.d(TAG, "Enable alarm " + date);
        // Cancelling first keeps a single pending alarm; it also sets the flag false and
        // broadcasts the icons once before the flag is set true below.
        disableAlarm();
        getSettingsProvider().setAlarmEnabled(true);
        getSettingsProvider().setAlarmTime(date);

        // The Date becomes epoch milliseconds, the wall-clock trigger time AlarmManagers hands to
        // the system.
        AlarmManagers.set(alarmManager, date.getTime(), alarmIntent);

        // Update icons
        updateIcons();
    }

    public void disableAlarm() {
        getSettingsProvider().setAlarmEnabled(false);
        alarmManager.cancel(alarmIntent);

        // Hide Alarm icon
        updateIcons();
    }

    private static SettingsProvider getSettingsProvider() {
        return SettingsProvider.getInstance();
    }

    public String format(Date alarm) {
        return TimeUtils.getTimeServiceDateTimeFormat().format(alarm);
    }

    public void updateIcons() {
        Intent i = new Intent(SHOW_ICONS_BROADCAST);
        i.putExtra(SHOW_ALARM_ICON, getSettingsProvider().isAlarmEnabled());
        i.putExtra(SHOW_SLEEP_TIMER_ICON, getSettingsProvider().isSleepTimerEnabled());
        context.sendBroadcast(i);
    }

    public void enableSleepTimer(long time) {
        LogUtils.d(TAG, "Enable sleep timer " + time);

        disableSleepTimer();

        getSettingsProvider().setSleepTimerEnabled(true);
        // time is an absolute epoch-millisecond moment, not a duration, because it is passed
        // unchanged as the trigger time below.
        getSettingsProvider().sleepTimerTime.set(time);

        Intent intent = new Intent(context, SleepTimerService.class);
        sleepTimerIntent = PendingIntent.getService(context, 0, intent, 0);

        AlarmManagers.set(alarmManager, time, sleepTimerIntent);

        // Update icons
        updateIcons();
    }

    public void disableSleepTimer() {
        getSettingsProvider().setSleepTimerEnabled(false);
        // 0 marks that no sleep timer time is stored; SleepTimerService clears the same two
        // settings when the timer fires.
        getSettingsProvider().sleepTimerTime.set(0L);

        if (sleepTimerIntent != null) {
            alarmManager.cancel(sleepTimerIntent);
            sleepTimerIntent = null;
        }

        // Update Sleep Timer icon
        updateIcons();
    }
}
