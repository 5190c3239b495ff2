/*
 * Service started by the alarm's PendingIntent; it does all its work in onCreate and then stops
 * itself. It clears the alarm's enabled setting. If the app is visible it sends a local
 * "time-service-alarm" broadcast; otherwise it launches InitialActivity and sets
 * Alarm.shouldPlayAlarm, which checkAndResetAlarm reports once. On Android O and later it first
 * shows a foreground notification, because TimeService starts it with getForegroundService.
 */
package com.calravel.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.calravel.App;
import com.calravel.R;
import com.calravel.activity.InitialActivity;
import com.calravel.app.BaseService;
import com.calravel.configuration.SettingsProvider;
import com.calravel.pma.alarm.Alarm;
import com.calravel.pma.alarm.TimeService;
import com.calravel.utils.LogUtils;

public class AlarmService extends BaseService {
    private static final String TAG = "AlarmService";

    public static boolean shouldPlayAlarm;

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String serviceId = "alarm_service";
            String chName = getString(R.string.notification_helper_media_player);
            NotificationChannel serviceChannel = new NotificationChannel(
                    serviceId,
                    chName,
                    NotificationManager.IMPORTANCE_LOW
            );
            // A null sound keeps this low-importance channel silent.
            serviceChannel.setSound(null, null);

            App app = App.ctx();
            NotificationManager manager = app.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);

            Notification notification = new NotificationCompat.Builder(this, serviceId)
                    .setSmallIcon(R.drawable.ic_radio_white_24dp)
                    .setContentTitle(getString(R.string.notification_helper_alarm_title))
                    .setContentText(getString(R.string.notification_helper_alarm_title))
                    .build();
            // 2 is the notification id, and stopForeground(true) below removes this notification
            // again.
            startForeground(2, notification);
        }

        LogUtils.d(TAG, "AlarmService: Wake up");

        SettingsProvider settings = SettingsProvider.getInstance();
        settings.setAlarmEnabled(false);

        boolean appRunning = App.ctx().isVisible();
        if (appRunning) {
            Intent i = new Intent("time-service-alarm");
            App.ctx().sendLocalBroadcast(i);
        } else {
            // App is not running
            // Open InitialActivity
            Intent intent = new Intent(this, InitialActivity.class);
            // NEW_TASK is needed to start an activity from a service context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS);
            startActivity(intent);
            Alarm.shouldPlayAlarm = true;
        }

        // Disable alarm icon
        TimeService ts = App.ctx().getTimeService();
        // Cancels any remaining registration of the alarm intent and broadcasts the icon state.
        ts.disableAlarm();
        ts.updateIcons();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        stopSelf();
    }

    /**
     * Read-and-clear: returns true at most once for each launch from the not-visible path.
     */
    public static boolean checkAndResetAlarm() {
        boolean result = Alarm.shouldPlayAlarm;
        Alarm.shouldPlayAlarm = false;
        return result;
    }
}
