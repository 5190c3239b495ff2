/*
 * Forwards every SbtPlayer call to one inner player that can be replaced with setPlayer, and
 * serves as the base for SbtPlayerSwitcher. setPlayer only swaps the reference. It neither stops
 * the old player nor moves listeners, hooks or the media source, so a subclass that swaps players
 * must do that itself, as SbtPlayerSwitcher does in switchPlayer.
 */
package com.calravel.player.base;

import android.view.ViewGroup;

import com.calravel.player.SbtMediaSource;
import com.calravel.player.SbtPlayer;
import com.calravel.player.stream.icy.IcyReader;

class SbtPlayerWrapper implements SbtPlayer {
    /**
     * Starts as SbtPlayer.EMPTY, so calls made before any setPlayer still reach an object;
     * setPlayer stores whatever it is given without checks.
     */
    private SbtPlayer player = SbtPlayer.EMPTY;

    /**
     * Subclasses reach the current inner player here, for example to stop it and detach hooks
     * before replacing it.
     */
    public SbtPlayer getPlayer() {
        return player;
    }

    public void setPlayer(SbtPlayer player) {
        this.player = player;
    }

    @Override
    public void prepare(SbtMediaSource mediaSource) {
        player.prepare(mediaSource);
    }

    /**
     * Reports the inner player's source; SbtPlayerSwitcher overrides this to keep its own copy
     * across switches.
     */
    @Override
    public SbtMediaSource getMediaSource() {
        return player.getMediaSource();
    }

    @Override
    public void prepare(SbtMediaSource mediaSource, int itemIndex) {
        player.prepare(mediaSource, itemIndex);
    }

    @Override
    public int getCurrentItemIndex() {
        return player.getCurrentItemIndex();
    }

    @Override
    public void seekToItem(int itemIndex) {
        player.seekToItem(itemIndex);
    }

    @Override
    public PlaybackState getPlaybackState() {
        return player.getPlaybackState();
    }

    @Override
    public boolean isPlayWhenReady() {
        return player.isPlayWhenReady();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void next() {
        player.next();
    }

    @Override
    public void previous() {
        player.previous();
    }

    @Override
    public void seekTo(long offset) {
        player.seekTo(offset);
    }

    @Override
    public long getPosition() {
        return player.getPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public int getLoadingPercentage() {
        return player.getLoadingPercentage();
    }

    @Override
    public long getBufferDuration() {
        return player.getBufferDuration();
    }

    @Override
    public long getTimeToLive() {
        return player.getTimeToLive();
    }

    @Override
    public void addPlayerListener(Listener l) {
        player.addPlayerListener(l);
    }

    @Override
    public void removePlayerListener(Listener l) {
        player.removePlayerListener(l);

    }

    @Override
    public void setIcyMetaDataListener(IcyReader.OnMetadataListener l) {
        player.setIcyMetaDataListener(l);
    }

    @Override
    public void setDataTransferListener(OnLowPlayingSpeedListener l) {
        player.setDataTransferListener(l);
    }

    @Override
    public void setUseController(boolean useController) {
        player.setUseController(useController);
    }

    @Override
    public void setVisualOutContainer(ViewGroup visualOutContainer) {
        player.setVisualOutContainer(visualOutContainer);
    }
}
