/*
 * A RemotePlayer that does nothing: every control call has an empty body and every query returns 0
 * or false. It therefore always reports itself as not connected, not started, not playing and not
 * paused.
 */
package com.calravel.player.remote;

import com.calravel.player.remote.cast.RemotePlayer;

public class DummyRemotePlayer extends RemotePlayer {
    @Override
    public void setPosition(int position) {
    }

    @Override
    public int getBufferDuration() {
        return 0;
    }

    @Override
    public long getTimeToLive() {
        return 0;
    }

    @Override
    public void start() {
    }

    /**
     * Returning false here means any caller that checks for a connection sees no remote device.
     */
    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void setMediaSource(String mediaSource) {
    }

    @Override
    public void play() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void seekTo(int seconds) {
    }

    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public boolean isPaused() {
        return false;
    }
}
