/*
 * Turns a fired program alarm broadcast into a notification that says the program is starting and
 * opens the app's initial screen when tapped. Title and station come from the extras set by
 * ProgramAlarmManager. After posting, the intent's data URI is turned back into an
 * AlarmNotification and handed to disableAlarm.
 */
package com.calravel.pra.pbs.schedule.alarm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.solvevia.android.app.Res;
import com.solvevia.lang.LangUtils;
import com.calravel.App;
import com.calravel.R;
import com.calravel.activity.InitialActivity;
import com.calravel.utils.LogUtils;

public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "AlarmReceiver";
    private static final String CHANNEL_ID = "CHANNEL_ID";

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d(TAG, "onReceive " + intent.getAction());

        Intent activity = new Intent(context, InitialActivity.class);
        // NEW_TASK with CLEAR_TASK makes a tap open InitialActivity in a fresh task, replacing any
        // task the app already has.
        activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, 0, activity, PendingIntent.FLAG_UPDATE_CURRENT);

        String title = intent.getStringExtra(ProgramAlarmManager.EXTRA_PROGRAM_TITLE);
        String stationName = intent.getStringExtra(ProgramAlarmManager.EXTRA_STATION_NAME);

        // An empty or missing station name falls back to the primary station's name.
        if(!LangUtils.isNotEmpty(stationName)) {
            stationName = App.ctx().model().getPrimaryStation().getName();
        }

        Notification.Builder builder = new Notification.Builder(context)
            .setSmallIcon(R.drawable.app_icon)
            .setContentTitle(title)
            .setContentText(context.getString(R.string.program_starts_now, stationName))
            .setContentIntent(pending)
            .setAutoCancel(true);

        NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 on, a notification needs a channel; creating one whose ID already
            // exists does not fail, so this runs on every alarm.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, Res.str(R.string.alarm), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(CHANNEL_ID);
        }
        Notification alarm = builder.build();
        alarm.defaults = Notification.DEFAULT_ALL;

        // The ID is the hash of the action, and ProgramAlarmManager gives every alarm intent the
        // same action, so a new reminder replaces one still on screen.
        notificationManager.notify(intent.getAction().hashCode(), alarm);

        // fromUri restores only title and time, with an empty station name, and fails when the URI
        // lacks the alarm scheme or either parameter.
        ProgramAlarmManager.AlarmNotification alarmNotification = ProgramAlarmManager.AlarmNotification.fromUri(intent.getData());
        App.ctx().getProgramAlarmManager().disableAlarm(alarmNotification);
    }

}
