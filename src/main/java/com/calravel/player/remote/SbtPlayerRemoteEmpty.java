/*
 * Implements SbtPlayerRemote with connection methods that do nothing and report not connected, and
 * forwards every player call to SbtPlayer.EMPTY. Because isConnected is always false, a
 * SbtPlayerRemoteContext built on this class returns an empty Optional from getPlayer. Connect and
 * disconnect listeners are not stored, so this class never calls them. Any result of prepare,
 * playback state, position, duration or listener registration comes from SbtPlayer.EMPTY, not from
 * this class.
 */
package com.calravel.player.remote;

import android.view.ViewGroup;

import com.annimon.stream.function.IntConsumer;
import com.calravel.player.SbtMediaSource;
import com.calravel.player.SbtPlayer;
import com.calravel.player.stream.icy.IcyReader;

/** Remote player of a device without Cast: never connected, plays nothing. */
public class SbtPlayerRemoteEmpty implements SbtPlayerRemote {

    /**
     * Every player method below delegates to this shared instance, so what those calls return or
     * do is decided entirely by SbtPlayer.EMPTY.
     */
    private final SbtPlayer player = SbtPlayer.EMPTY;

    @Override public void disconnect() { }
    /**
     * The listener is discarded, so it is never run.
     */
    @Override public void setOnConnected(Runnable listener) { }
    /**
     * Constant false, which keeps SbtPlayerRemoteContext.getPlayer empty and isConnected false.
     */
    @Override public boolean isConnected() { return false; }
    @Override public void setOnDisconnected(IntConsumer onDisconnect) { }

    /**
     * The prepare overloads and the remaining methods are one-line pass-throughs with no state
     * kept here.
     */
    @Override public void prepare(SbtMediaSource mediaSource) { player.prepare(mediaSource); }
    @Override public void prepare(SbtMediaSource mediaSource, int itemIndex) { player.prepare(mediaSource, itemIndex); }
    @Override public SbtMediaSource getMediaSource() { return player.getMediaSource(); }
    @Override public int getCurrentItemIndex() { return player.getCurrentItemIndex(); }
    @Override public PlaybackState getPlaybackState() { return player.getPlaybackState(); }
    @Override public boolean isPlayWhenReady() { return player.isPlayWhenReady(); }
    @Override public void setPlayWhenReady(boolean playWhenReady) { player.setPlayWhenReady(playWhenReady); }
    @Override public void stop() { player.stop(); }
    @Override public void next() { player.next(); }
    @Override public void previous() { player.previous(); }
    @Override public void seekToItem(int itemIndex) { player.seekToItem(itemIndex); }
    @Override public void seekTo(long position) { player.seekTo(position); }
    @Override public long getPosition() { return player.getPosition(); }
    @Override public long getDuration() { return player.getDuration(); }
    @Override public int getLoadingPercentage() { return player.getLoadingPercentage(); }
    @Override public long getBufferDuration() { return player.getBufferDuration(); }
    @Override public long getTimeToLive() { return player.getTimeToLive(); }
    @Override public void addPlayerListener(Listener listener) { player.addPlayerListener(listener); }
    @Override public void removePlayerListener(Listener listener) { player.removePlayerListener(listener); }
    @Override public void setIcyMetaDataListener(IcyReader.OnMetadataListener listener) { player.setIcyMetaDataListener(listener); }
    @Override public void setDataTransferListener(OnLowPlayingSpeedListener listener) { player.setDataTransferListener(listener); }
    @Override public void setUseController(boolean useController) { player.setUseController(useController); }
    @Override public void setVisualOutContainer(ViewGroup visualOutContainer) { player.setVisualOutContainer(visualOutContainer); }
}
