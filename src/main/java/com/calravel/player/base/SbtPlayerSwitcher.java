/*
 * Lets a different SbtPlayer take over while keeping the listeners, ICY metadata listener, data
 * transfer listener, visual output container and media source attached to this wrapper. Each
 * setter records its value before delegating, so switchPlayer can detach everything from the old
 * player and replay it onto the new one.
 */
package com.calravel.player.base;

import android.view.ViewGroup;

import com.calravel.player.SbtMediaSource;
import com.calravel.player.SbtPlayer;
import com.calravel.player.stream.icy.IcyReader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SbtPlayerSwitcher extends SbtPlayerWrapper {

    /**
     * CopyOnWriteArrayList lets releasePlayer and setup iterate while listeners are added or
     * removed elsewhere; duplicates are kept, and each remove drops one occurrence.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private ViewGroup visualOutContainer;
    private IcyReader.OnMetadataListener icyMetadataListener;
    private SbtMediaSource mediaSource = SbtMediaSource.EMPTY;
    private SbtPlayer.OnLowPlayingSpeedListener dataTransferListener;

    public void switchPlayer(SbtPlayer newPlayer) {
        // releasePlayer must run before setPlayer because it reaches the old player through
        // getPlayer; the media source is not prepared again on the new player.
        releasePlayer();
        setPlayer(newPlayer);
        setup();
    }

    @Override
    public void prepare(SbtMediaSource mediaSource) {
        this.mediaSource = mediaSource;
        super.prepare(mediaSource);
    }

    @Override
    public void prepare(SbtMediaSource mediaSource, int itemIndex) {
        this.mediaSource = mediaSource;
        super.prepare(mediaSource, itemIndex);
    }

    /**
     * Answered from the recorded source rather than the player, so it survives a switch and reads
     * SbtMediaSource.EMPTY until prepare is called.
     */
    @Override
    public SbtMediaSource getMediaSource() {
        return mediaSource;
    }

    @Override
    public void addPlayerListener(Listener listener) {
        listeners.add(listener);
        super.addPlayerListener(listener);
    }

    @Override
    public void removePlayerListener(Listener listener) {
        listeners.remove(listener);
        super.removePlayerListener(listener);
    }

    @Override
    public void setIcyMetaDataListener(IcyReader.OnMetadataListener icyMetadataListener) {
        this.icyMetadataListener = icyMetadataListener;
        super.setIcyMetaDataListener(icyMetadataListener);
    }

    @Override
    public void setDataTransferListener(OnLowPlayingSpeedListener listener) {
        this.dataTransferListener = listener;
        super.setDataTransferListener(listener);
    }

    @Override
    public void setVisualOutContainer(ViewGroup visualOutContainer) {
        this.visualOutContainer = visualOutContainer;
        super.setVisualOutContainer(visualOutContainer);
    }

    private void releasePlayer() {
        SbtPlayer player = getPlayer();
        player.stop();

        for (Listener l : listeners) {
            player.removePlayerListener(l);
        }

        player.setIcyMetaDataListener(null);
        player.setDataTransferListener(null);
        player.setVisualOutContainer(null);
    }

    private void setup() {
        SbtPlayer player = getPlayer();
        for (Listener l : listeners) {
            player.addPlayerListener(l);
        }

        player.setIcyMetaDataListener(icyMetadataListener);
        player.setDataTransferListener(dataTransferListener);
        player.setVisualOutContainer(visualOutContainer);
    }
}
