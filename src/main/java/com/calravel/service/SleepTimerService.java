/*
 * Service started by the sleep timer's PendingIntent. In onCreate it clears the timer settings and
 * stops audio. When the app is visible and an alarm is enabled, it opens AlarmSplashScreenActivity
 * with the alarm date. It then cancels the timer through TimeService so the icons update, and
 * stops itself.
 */
package com.calravel.service;

import android.content.Intent;

import com.calravel.App;
import com.calravel.activity.AlarmSplashScreenActivity;
import com.calravel.app.BaseService;
import com.calravel.configuration.SettingsProvider;
import com.calravel.pma.alarm.TimeService;
import com.calravel.utils.LogUtils;

import java.util.Date;

public class SleepTimerService extends BaseService {
    private static final String TAG = "SleepTimerService";

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtils.d(TAG, "SleepTimerService: Sleep");

        // Disable sleep timer
        SettingsProvider settings = SettingsProvider.getInstance();
        settings.setSleepTimerEnabled(false);
        settings.sleepTimerTime.set(0L);

        // Stop audio
        App.getAudioService().stop();

        // if app is running and an alarm is set, start alarm splash screen activity
        boolean appRunning = App.ctx().isVisible();
        if (appRunning) {
            Date alarmDate = settings.getAlarmTime();
            if (alarmDate != null && settings.isAlarmEnabled()) {
                Intent i = new Intent();
                i.putExtra("alarmDate", alarmDate);
                i.setClass(this, AlarmSplashScreenActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        }

        // Disable sleep timer icon
        TimeService ts = App.ctx().getTimeService();
        // The settings were already cleared above, so a null TimeService only skips the cancel and
        // the icon broadcast.
        if (ts != null) {
            ts.disableSleepTimer();
            ts.updateIcons();
        } else
            LogUtils.e(TAG, "TimeService is null");

        stopSelf();
    }
}
