/*
 * Declares the contract a stream player offers: a media source set by URI, optional listeners for
 * player events, low transfer speed and ICY metadata, transport controls, state queries, timing
 * values and a user agent. It also defines three int constants grouped under the PlayerState
 * annotation.
 */
package com.calravel.player.legacy;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.calravel.player.icy.IcyReader;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface AbstractStreamPlayer {

    void setMediaSource(String uri);

    void setAudioServiceListener(@Nullable PlayerListener audioServiceListener);

    void setDataTransferListener(@Nullable OnLowPlayingSpeedListener listener);

    void setIcyMetaDataListener(@Nullable IcyReader.OnMetadataListener listener);

    void initialize(boolean showLogs, boolean clearBufferOnTimeout);

    void prev();

    void play();

    void pause();

    void resume();

    void stop();

    void next();

    void seekTo(int pos);

    boolean isStarted();

    boolean isPlaying();

    boolean isPaused();

    int getPosition();

    long getTimeToLive();

    int getDuration();

    int getBufferDuration();

    @Nullable
    String getUserAgent();

    void setUserAgent(@Nullable String userAgent);

    /**
     * IDLE, BUFFERING and READY are the only values PlayerState accepts. Its SOURCE retention
     * means the annotation guides lint checks but does not exist at runtime.
     */
    int IDLE = 0;
    int BUFFERING = 1;
    int READY = 2;

    @IntDef({IDLE, BUFFERING, READY})
    @Retention(RetentionPolicy.SOURCE)
    @interface PlayerState {
    }
}
