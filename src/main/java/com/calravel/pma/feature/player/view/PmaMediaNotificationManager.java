/*
 * Builds the media playback notification from a MediaSession's current state and metadata, and
 * uses it to move a Service into and out of the foreground. The single instance, built on the
 * first getInstance call, keeps four prebuilt actions that send media button intents for play,
 * pause, rewind and fast forward. setService must come first; until then buildAndNotify only logs
 * a warning. Each build makes a fresh MediaControllerCompat from the token, so the notification
 * shows the session as it is at that moment.
 */
package com.calravel.pma.feature.player.view;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import com.annimon.stream.Exceptional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Supplier;
import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.stream.annimon.Suppliers;

public class PmaMediaNotificationManager {
    private static final String TAG = PmaMediaNotificationManager.class.getSimpleName();
    /**
     * Built from the package name when the class loads, so the application context must already be
     * available.
     */
    private static final String CHANNEL_ID = App.ctx().getPackageName() + ".channel.Media";
    /**
     * One id is shared by startForeground, notify, cancel and the active-notification lookup, so
     * all of them act on the same notification.
     */
    private static final int NOTIFICATION_ID = 412;

    private final Context context;
    private final NotificationManager notificationManager;

    private final NotificationCompat.Action playAction;
    private final NotificationCompat.Action pauseAction;
    private final NotificationCompat.Action rewind10Action;
    private final NotificationCompat.Action forward30Action;

    /**
     * The constructor runs inside the lambda, so nothing is built until the supplier is first
     * asked.
     */
    private static Supplier<PmaMediaNotificationManager> INSTANCE = Suppliers.memoize(
            () -> new PmaMediaNotificationManager(App.ctx()));

    public static PmaMediaNotificationManager getInstance() {
        return INSTANCE.get();
    }

    /**
     * Null until setService is called; while it is null, buildAndNotify posts nothing.
     */
    private Service service;

    private PmaMediaNotificationManager(Context ctx) {
        notificationManager = (NotificationManager)
                ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // Each pending intent carries only the media button action; the 10 and 30 second amounts
        // appear in the labels, not in the intent.
        playAction = new NotificationCompat.Action(
                R.drawable.cast_ic_notification_play,
                Res.str(R.string.cast_play),
                MediaButtonReceiver.buildMediaButtonPendingIntent(ctx,
                        PlaybackStateCompat.ACTION_PLAY));
        pauseAction = new NotificationCompat.Action(
                R.drawable.cast_ic_notification_pause,
                Res.str(R.string.cast_pause),
                MediaButtonReceiver.buildMediaButtonPendingIntent(ctx,
                        PlaybackStateCompat.ACTION_PAUSE));
        rewind10Action = new NotificationCompat.Action(
                R.drawable.cast_ic_notification_rewind10,
                Res.str(R.string.cast_rewind_10),
                MediaButtonReceiver.buildMediaButtonPendingIntent(ctx,
                        PlaybackStateCompat.ACTION_REWIND));
        forward30Action = new NotificationCompat.Action(
                R.drawable.cast_ic_notification_forward30,
                Res.str(R.string.cast_forward_30),
                MediaButtonReceiver.buildMediaButtonPendingIntent(ctx,
                        PlaybackStateCompat.ACTION_FAST_FORWARD));

        context = ctx;
        // Clears any notification already posted under this id so a stale one does not linger
        // before the first build.
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Returns null when the controller has no playback state or no metadata yet, and callers then
     * post nothing.
     */
    private Notification getNotification(MediaSessionCompat.Token token, MediaControllerCompat mediaController) {
        PlaybackStateCompat playbackState = mediaController.getPlaybackState();
        MediaMetadataCompat mediaMetadata = mediaController.getMetadata();

        if (playbackState == null || mediaMetadata == null) {
            return null;
        } else {
            boolean isPlaying = playbackState.getState() == PlaybackStateCompat.STATE_PLAYING;

            MediaDescriptionCompat description = mediaMetadata.getDescription();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android O and later a channel must exist before posting; createChannel does
                // nothing if it already exists.
                createChannel();
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
            int customActionCount = 0;

            // Rewind and fast forward appear only when the state advertises those actions, and
            // play or pause always sits between them.
            if ((playbackState.getActions() & PlaybackStateCompat.ACTION_REWIND) != 0) {
                builder.addAction(rewind10Action);
                customActionCount += 1;
            }

            builder.addAction(isPlaying ? pauseAction : playAction);
            customActionCount += 1;

            if ((playbackState.getActions() & PlaybackStateCompat.ACTION_FAST_FORWARD) != 0) {
                builder.addAction(forward30Action);
                customActionCount += 1;
            }

            // Used for both the cancel button and the delete intent, so dismissing the
            // notification sends a stop media button event.
            PendingIntent cancelPendingIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(context,
                    PlaybackStateCompat.ACTION_STOP);

            // Shows every added action in the compact view, e.g. with rewind and forward supported
            // the count is 3 and the indices are 0, 1, 2; with neither it is just 0.
            int actionsIndices[] = Stream.range(0, customActionCount).mapToInt(Integer::intValue).toArray();
            return builder
                    .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                            .setMediaSession(token)
                            .setShowActionsInCompactView(actionsIndices)
                            .setShowCancelButton(true)
                            .setCancelButtonIntent(cancelPendingIntent))
                    .setColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                      ? Res.color(R.color.player_notification_accent_color)
                                      : Color.BLACK)
                    .setSmallIcon(R.drawable.ic_radio_white_24dp)
                    .setContentIntent(mediaController.getSessionActivity())
                    .setContentTitle(description.getTitle())
                    .setContentText(description.getSubtitle())
                    .setLargeIcon(description.getIconBitmap())
                    .setDeleteIntent(cancelPendingIntent)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .build();
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void createChannel() {
        if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            CharSequence name = Res.str(R.string.notification_helper_media_player);
            // Low importance posts the notification without sound.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name,
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public void buildAndNotify(MediaSessionCompat.Token token) {
        // Any exception from building the controller is rethrown unchecked.
        MediaControllerCompat mediaController = Exceptional.of(() -> new MediaControllerCompat(context, token))
                .getOrThrowRuntimeException();

        Notification notification = getNotification(token, mediaController);
        if (service == null) {
            Log.w(TAG, "service is not set yet");
        } else if (notification != null) {
            // The notification is non-null only after this same controller reported a playback
            // state, so the state is read here without a null check.
            int state = mediaController.getPlaybackState().getState();
            // Every state other than paused or stopped, such as playing or buffering, keeps the
            // service in the foreground.
            if (state != PlaybackStateCompat.STATE_PAUSED && state != PlaybackStateCompat.STATE_STOPPED) {
                service.startForeground(NOTIFICATION_ID, notification);
            } else {
                // Re-posting only while the notification is still shown keeps a paused one the
                // user already dismissed from coming back.
                if (isActive()) {
                    notificationManager.notify(NOTIFICATION_ID, notification);
                }
                // Passing false leaves the notification posted, but it is no longer tied to the
                // service and can be swiped away.
                service.stopForeground(false);
            }
        }
    }

    public void setService(Service value) {
        service = value;

        // Uses the application's own session token rather than one passed in, so the service goes
        // foreground at once when that session already has state and metadata.
        MediaSessionCompat.Token token = App.ctx().getMediaSessionHelper().getSessionToken();

        MediaControllerCompat mediaController = Exceptional.of(() -> new MediaControllerCompat(context, token))
                .getOrThrowRuntimeException();

        Notification notification = getNotification(token, mediaController);
        if (notification != null) {
            service.startForeground(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Before Android M getActiveNotifications is unavailable, so the notification is assumed
     * shown; a failing lookup is treated the same way, which favours re-posting over dropping it.
     */
    private boolean isActive() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        try {
            StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
            for (StatusBarNotification sbn : activeNotifications) {
                if (sbn.getId() == NOTIFICATION_ID) {
                    return true;
                }
            }
        } catch (Exception e) {
            return true;
        }
        return false;
    }
}
