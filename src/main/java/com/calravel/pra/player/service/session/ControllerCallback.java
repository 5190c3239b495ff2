/*
 * Follows the media controller. Each playback-state change registers the noisy-audio receiver
 * while the state is playing and unregisters it otherwise, then rebuilds the notification from the
 * session token. Metadata changes only rebuild the notification.
 */
package com.calravel.pra.player.service.session;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.calravel.pma.feature.player.view.PmaMediaNotificationManager;
import com.calravel.pra.player.service.BecomingNoisyReceiver;

/** Follows the media session: updates the playback notification, and listens for noisy audio while playing. */
public class ControllerCallback extends MediaControllerCompat.Callback {

    private final PmaMediaNotificationManager notificationManager;
    private final MediaSessionCompat.Token token;
    private final BecomingNoisyReceiver becomingNoisyReceiver;

    public ControllerCallback(PmaMediaNotificationManager notificationManager, MediaSessionCompat.Token token,
                              BecomingNoisyReceiver becomingNoisyReceiver) {
        this.notificationManager = notificationManager;
        this.token = token;
        this.becomingNoisyReceiver = becomingNoisyReceiver;
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        // A null state counts as not playing, so the receiver is unregistered; repeating either
        // call is harmless because the receiver tracks its own registration.
        if (state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING) {
            becomingNoisyReceiver.register();
        } else {
            becomingNoisyReceiver.unregister();
        }
        // The notification is rebuilt after every state change, pauses included, so its controls
        // match the new state.
        notificationManager.buildAndNotify(token);
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
        notificationManager.buildAndNotify(token);
    }
}
