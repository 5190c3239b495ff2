/*
 * Turns each incoming push that carries a notification payload into a system notification whose
 * tap opens the app's launch screen, and reruns the injected CloudMessaging setup whenever
 * Firebase issues a new token. Hilt fills cloudMessaging when the service is created, before
 * either callback runs.
 */
package com.calravel.messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calravel.R;
import com.calravel.pra.player.NotificationHelper;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

/** Receives Firebase Cloud Messaging pushes and shows them as notifications that open the app. */
@AndroidEntryPoint(FirebaseMessagingService.class)
public class MessagingService extends Hilt_MessagingService {

    /**
     * Used both when creating the channel and when building each notification, so the two must
     * stay the same for notifications to land in that channel.
     */
    private static final String CHANNEL_ID = "cloud_messaging";

    @Inject
    CloudMessaging cloudMessaging;

    @Override
    public void onNewToken(@NonNull String token) {
        // The new token is not passed on; it only triggers a call to init() on the injected
        // CloudMessaging.
        cloudMessaging.init();
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        RemoteMessage.Notification content = message.getNotification();
        // Data-only pushes have no notification part, so nothing is shown for them.
        if (content == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Creating a channel with an id that already exists
        // creates no duplicate, so doing this for every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.help_and_support_cloud_messaging_topics_title), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // This is null when the package has no launcher activity; the notification is then shown
        // without a tap action.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent open = launch == null ? null
                : PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The id comes from the message id's hash, so a repeated message id replaces its earlier
        // notification, and all messages without an id share id 0 and replace one another.
        manager.notify(message.getMessageId() == null ? 0 : message.getMessageId().hashCode(),
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(NotificationHelper.getAppIconId())
                        .setContentTitle(content.getTitle())
                        .setContentText(content.getBody())
                        .setContentIntent(open)
                        .setAutoCancel(true)
                        .build());
    }
}
