/*
 * Drives each item through one cycle. prepare stops the old source, stores the new one, registers
 * itself as that source's listener and asks it to resolve an item. The source then calls back
 * onItemPrepared or onItemError. Only callbacks for the current index count: they mark the item
 * prepared, fire the transition and run the hook, which by default plays through the
 * doInternalPlayer steps. State changes pass through setState, which notifies only on a real
 * change, and every event fans out through one composite listener to the registered list.
 */
package com.calravel.player.base;

import android.view.ViewGroup;

import com.calravel.player.SbtMediaItem;
import com.calravel.player.SbtMediaSource;
import com.calravel.player.SbtPlayer;
import com.calravel.player.SbtPlayerException;
import com.calravel.player.stream.icy.IcyReader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps what every player shares: the media source and its current item, the playback state,
 * play-when-ready and the listeners. Subclasses play the prepared item and report back.
 * <p>
 * A subclass either overrides {@link #onItemPrepared(int, SbtMediaItem, boolean)}, {@link #doPlay()},
 * {@link #doPause()} and {@link #doStop()} and reports its state ({@code report*}), or implements the
 * {@code doInternalPlayer*} steps and fires its events ({@code fireOn*}).
 */
public abstract class SbtPlayerBase implements SbtPlayer, SbtMediaSource.Listener {

    /**
     * Copy-on-write, so a listener that adds or removes listeners from inside a callback does not
     * disturb the loops in CompositeListener, which walk a snapshot.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The one listener that forwards each event to every registered listener; subclasses reach it
     * through getListener.
     */
    private final Listener listener = new CompositeListener();

    private SbtMediaSource mediaSource;
    /**
     * -1 means no item. prepareItem sets it and stop resets it, and source callbacks for any other
     * index are dropped.
     */
    private int currentItemIndex = -1;
    private PlaybackState state = PlaybackState.IDLE;
    private boolean playWhenReady;
    /**
     * True from the source's callback for the current index until the next stop or prepareItem;
     * doPlay, doPause and doStop are called only while it holds.
     */
    private boolean itemPrepared;
    /**
     * Makes the first doPlay after an item is prepared run doInternalPlayerPrepare, and later ones
     * run doInternalPlayerResume.
     */
    private boolean internalPlayerStarted;
    private OnLowPlayingSpeedListener dataTransferListener;

    @Override
    public void prepare(SbtMediaSource mediaSource) {
        // A null source gives index -1, which the two-argument prepare treats as stop only.
        prepare(mediaSource, mediaSource == null ? -1 : mediaSource.getFirstItemIndex());
    }

    @Override
    public void prepare(SbtMediaSource mediaSource, int itemIndex) {
        // Stop runs first, while mediaSource still points to the old source, so that source is
        // cancelled and its item torn down before the fields are replaced.
        stop();
        this.mediaSource = mediaSource;
        // The source is kept even when nothing is prepared, so getMediaSource returns it while the
        // state stays IDLE.
        if (mediaSource == null || itemIndex < 0) {
            return;
        }
        // Registers before prepareItem, so the source's callbacks for that item reach this player.
        mediaSource.setListener(this);
        prepareItem(itemIndex);
    }

    @Override
    public SbtMediaSource getMediaSource() {
        return mediaSource;
    }

    @Override
    public int getCurrentItemIndex() {
        return currentItemIndex;
    }

    @Override
    public PlaybackState getPlaybackState() {
        return state;
    }

    @Override
    public boolean isPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // Setting the same value again neither calls doPlay or doPause nor notifies. Before the
        // item is prepared only the flag is stored, and the onItemPrepared hook reads it later.
        boolean changed = this.playWhenReady != playWhenReady;
        this.playWhenReady = playWhenReady;
        if (itemPrepared && changed) {
            if (playWhenReady) {
                doPlay();
            } else {
                doPause();
            }
        }
        if (changed) {
            // Notifies even without a prepared item, so listeners see the new flag next to the
            // unchanged state.
            notifyStateChanged();
        }
    }

    @Override
    public void stop() {
        // Cancelling lets no pending resolution go on for the item being dropped; currentItemIndex
        // = -1 below also makes any late callback stale.
        if (mediaSource != null) {
            mediaSource.cancel();
        }
        // doStop runs only if the subclass was handed an item.
        if (itemPrepared) {
            doStop();
        }
        itemPrepared = false;
        internalPlayerStarted = false;
        currentItemIndex = -1;
        // Notifies only if the state was not IDLE already.
        setState(PlaybackState.IDLE);
    }

    @Override
    public void next() {
        if (mediaSource != null) {
            // -1 means there is no next item; then nothing happens.
            int index = mediaSource.getNextItemIndex(currentItemIndex);
            if (index != -1) {
                seekToItem(index);
            }
        }
    }

    @Override
    public void previous() {
        if (mediaSource != null) {
            int index = mediaSource.getPreviousItemIndex(currentItemIndex);
            if (index != -1) {
                seekToItem(index);
            }
        }
    }

    @Override
    public void seekToItem(int itemIndex) {
        // An out-of-range index is ignored. Unlike prepare, the source is not cancelled and stays
        // registered.
        if (mediaSource == null || itemIndex < 0 || itemIndex >= mediaSource.getSize()) {
            return;
        }
        // Tears down the current item before the new one is prepared, so the state goes PREPARING.
        if (itemPrepared) {
            doStop();
        }
        prepareItem(itemIndex);
    }

    @Override
    public void addPlayerListener(Listener listener) {
        // Null and duplicates are skipped, so each listener gets each event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removePlayerListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setIcyMetaDataListener(IcyReader.OnMetadataListener listener) {
    }

    @Override
    public void setDataTransferListener(OnLowPlayingSpeedListener listener) {
        dataTransferListener = listener;
    }

    protected OnLowPlayingSpeedListener getDataTransferListener() {
        return dataTransferListener;
    }

    @Override
    public void setUseController(boolean useController) {
    }

    @Override
    public void setVisualOutContainer(ViewGroup visualOutContainer) {
    }

    // SbtMediaSource.Listener

    @Override
    public final void onSourcePrepared() {
    }

    @Override
    public final void onItemPrepared(int index, SbtMediaItem item) {
        // Drops stale results. For example, after a seek from item 2 to item 3 while item 2 is
        // still resolving, item 2's callback arrives with currentItemIndex already 3.
        if (index != currentItemIndex) {
            return;
        }
        itemPrepared = true;
        // The transition is fired before the hook, so listeners can react before the subclass
        // starts playing.
        listener.onItemTransition(mediaSource, item, index);
        // isLast is true when the source has no item after this one.
        onItemPrepared(index, item, mediaSource.getNextItemIndex(index) == -1);
    }

    @Override
    public final void onItemError(int index, SbtMediaItem item, Throwable error) {
        // Errors of items other than the current one are ignored.
        if (index == currentItemIndex) {
            reportError(error);
        }
    }

    @Override
    public final void onSourceError() {
        // from(null) yields an exception with the text "null" and no cause.
        reportError(null);
    }

    // Hooks

    /** The item at {@code index} is resolved and may be played; by default it starts when play-when-ready is on. */
    protected void onItemPrepared(int index, SbtMediaItem item, boolean isLast) {
        if (playWhenReady) {
            doPlay();
        }
    }

    protected void doPlay() {
        if (internalPlayerStarted) {
            doInternalPlayerResume();
        } else {
            // The flag is set before the prepare step, so a doPlay made during it resumes instead
            // of preparing again.
            internalPlayerStarted = true;
            doInternalPlayerPrepare();
        }
    }

    protected void doPause() {
        doInternalPlayerPause();
    }

    protected void doStop() {
    }

    protected void doInternalPlayerPrepare() {
    }

    protected void doInternalPlayerPause() {
    }

    protected void doInternalPlayerResume() {
    }

    // State reports

    protected Listener getListener() {
        return listener;
    }

    protected void reportIdle() {
        setState(PlaybackState.IDLE);
    }

    protected void reportPreparing() {
        setState(PlaybackState.PREPARING);
    }

    protected void reportReadyAndPlaying() {
        // Report methods set the flag directly, without doPlay or doPause, because the subclass
        // says its player is already in that state.
        playWhenReady = true;
        setState(PlaybackState.READY);
    }

    protected void reportReadyAndPaused() {
        playWhenReady = false;
        setState(PlaybackState.READY);
    }

    /** The current item finished: the next one is played, or the playback ends. */
    protected void reportEnded() {
        // With no source or no next item playback ends; otherwise seekToItem stops this item and
        // prepares the next.
        int next = mediaSource == null ? -1 : mediaSource.getNextItemIndex(currentItemIndex);
        if (next != -1) {
            seekToItem(next);
        } else {
            setState(PlaybackState.ENDED);
        }
    }

    protected void reportError(Throwable error) {
        // The state changes first, so listeners already read ENDED when onError arrives.
        setState(PlaybackState.ENDED);
        listener.onError(SbtPlayerException.from(error));
    }

    protected void fireOnPlay() {
        // READY without touching play-when-ready.
        setState(PlaybackState.READY);
    }

    protected void fireOnPause() {
        // No state changes here; listeners get the current state and flag again.
        notifyStateChanged();
    }

    protected void fireOnResume() {
        notifyStateChanged();
    }

    protected void fireOnStop() {
        setState(PlaybackState.IDLE);
    }

    protected void fireOnError(Object error) {
        // A non-throwable is wrapped with its text; null becomes "null".
        reportError(error instanceof Throwable ? (Throwable) error : new SbtPlayerException(String.valueOf(error), null));
    }

    private void prepareItem(int index) {
        // Resets the per-item flags, so the next doPlay prepares the internal player anew.
        itemPrepared = false;
        internalPlayerStarted = false;
        currentItemIndex = index;
        setState(PlaybackState.PREPARING);
        // Index and state are set before the source is asked, so a callback, even one arriving
        // during this call, finds them in place.
        mediaSource.prepareItem(index);
    }

    private void setState(PlaybackState newState) {
        // Same-state calls are silent, so listeners see each state once per change.
        if (state != newState) {
            state = newState;
            notifyStateChanged();
        }
    }

    private void notifyStateChanged() {
        // Every notification carries the current flag next to the state.
        listener.onPlayerStateChanged(state, playWhenReady);
    }

    private class CompositeListener implements Listener {

        @Override
        public void onPlayerStateChanged(PlaybackState playbackState, boolean isPlayWhenReady) {
            // Each loop walks a snapshot of the copy-on-write list.
            for (Listener l : listeners) l.onPlayerStateChanged(playbackState, isPlayWhenReady);
        }

        @Override
        public void onItemTransition(SbtMediaSource source, SbtMediaItem mediaItem, int index) {
            for (Listener l : listeners) l.onItemTransition(source, mediaItem, index);
        }

        @Override
        public void onError(SbtPlayerException playbackException) {
            for (Listener l : listeners) l.onError(playbackException);
        }

        @Override
        public void onAdEvent(AdEvent adEvent) {
            for (Listener l : listeners) l.onAdEvent(adEvent);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            for (Listener l : listeners) l.onLoadingChanged(isLoading);
        }
    }
}
