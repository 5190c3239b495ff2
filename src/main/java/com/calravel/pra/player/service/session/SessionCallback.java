/*
 * Turns media session commands into Player calls. Requests to play a media id or a search are
 * passed to MediaUriDispatcher, which resolves them to the playback action to run. Each command
 * that starts playback marks the session active first; pause, stop, skip and seek commands only
 * forward to the player.
 */
package com.calravel.pra.player.service.session;

import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;

import com.calravel.pra.player.Player;
import com.calravel.pra.player.service.dispatcher.MediaUriDispatcher;

/** Carries out the commands of media controllers (notification, lock screen, headset, Android Auto). */
public class SessionCallback extends MediaSessionCompat.Callback {

    /**
     * Seek steps in milliseconds: rewind moves back 10 s and fast-forward moves ahead 30 s, both
     * through seekRelative.
     */
    private static final long REWIND_MS = 10_000L;
    private static final long FAST_FORWARD_MS = 30_000L;

    private final Player player;
    private final MediaUriDispatcher dispatcher;
    private final MediaSessionCompat session;

    public SessionCallback(Player player, MediaUriDispatcher dispatcher, MediaSessionCompat session) {
        this.player = player;
        this.dispatcher = dispatcher;
        this.session = session;
    }

    @Override
    public void onPlay() {
        // The session is made active before playback starts, as it is on every start path in this
        // class.
        session.setActive(true);
        player.playOrResume();
    }

    @Override
    public void onPause() {
        player.pause();
    }

    @Override
    public void onStop() {
        player.stop();
    }

    @Override
    public void onSkipToNext() {
        player.skipToNext();
    }

    @Override
    public void onSkipToPrevious() {
        player.skipToPrevious();
    }

    @Override
    public void onFastForward() {
        player.seekRelative(FAST_FORWARD_MS);
    }

    @Override
    public void onRewind() {
        // The offset is negated, so a position of 45 000 ms becomes 35 000 ms.
        player.seekRelative(-REWIND_MS);
    }

    @Override
    public void onSeekTo(long pos) {
        player.seekTo(pos);
    }

    @Override
    public void onCustomAction(String action, Bundle extras) {
        // Custom actions named by PlayerCallback reuse the built-in fast-forward and rewind
        // handlers, so both routes seek by the same steps; any other action name is ignored.
        if (PlayerCallback.ACTION_FF.equals(action)) {
            onFastForward();
        } else if (PlayerCallback.ACTION_REWIND.equals(action)) {
            onRewind();
        }
    }

    @Override
    public void onPlayFromMediaId(String mediaId, Bundle extras) {
        session.setActive(true);
        dispatcher.playFromMediaId(mediaId);
    }

    @Override
    public void onPlayFromSearch(String query, Bundle extras) {
        session.setActive(true);
        // The dispatcher turns the query into a media id, so a search then follows the same path
        // as onPlayFromMediaId.
        dispatcher.playFromSearch(query);
    }
}
