/*
 * Playback contract shared by SbtVideoView and its adapters, with int positions passed straight to
 * the underlying player and a three-event listener.
 */
package com.calravel.player.video;

import android.net.Uri;

import androidx.annotation.Nullable;

public interface Player {
    void start();
    void pause();
    void stop();
    void next();
    void prev();
    void seekTo(int position);
    void seek(int delta);
    int getPosition();
    int getDuration();
    boolean isPlaying();

    interface Listener {
        void onPrepared();
        void onCompletion();
        void onError();
    }
    void setListener(@Nullable Listener listener);

    void setUri(Uri uri);
    void setController(@Nullable final Object controller);

}
