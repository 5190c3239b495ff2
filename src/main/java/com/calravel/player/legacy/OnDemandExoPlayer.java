/*
 * Implements the player contract on an ExoPlayer instance and listens to that player's events
 * itself. setMediaSource first routes the URL through a UrlChecker, which may resolve it in the
 * background and call setMediaSource again with the final address; only then is an HLS or
 * extractor-based source built. play prepares that source when ExoPlayer is idle. Each state
 * callback is compared with the last values seen, and the differences become start, play, pause,
 * resume, stop, completion and error events sent through DefaultPlayer. Positions and durations
 * cross the interface in seconds, while ExoPlayer works in milliseconds.
 */
package com.calravel.player.legacy;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;

import com.solvevia.common.MathUtils;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import static com.google.android.exoplayer2.C.TIME_UNSET;
import static com.google.android.exoplayer2.C.TYPE_HLS;
import static com.google.android.exoplayer2.Player.STATE_BUFFERING;
import static com.google.android.exoplayer2.Player.STATE_ENDED;
import static com.google.android.exoplayer2.Player.STATE_IDLE;
import static com.google.android.exoplayer2.Player.STATE_READY;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

public class OnDemandExoPlayer extends DefaultPlayer implements ExoPlayer.EventListener {
    private static final String TAG = OnDemandExoPlayer.class.getSimpleName();
    private final DefaultPlayer.UrlChecker mUrlChecker;
    private final Context mContext;
    private final ExoPlayer mExoPlayer;
    @Nullable
    private MediaSource mMediaSource;
    /**
     * Holds the last playback state and play-when-ready flag seen in onPlayerStateChanged, so the
     * next callback can tell which of them changed. play also reads the state to decide whether to
     * prepare.
     */
    private int mExoPlayerPlaybackState;
    private boolean mExoPlayerPlayWhenReady;

    public OnDemandExoPlayer(Context context) {
        mUrlChecker = new DefaultPlayer.UrlChecker(this);
        mContext = context;
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector(), new DefaultLoadControl());
        mExoPlayerPlaybackState = STATE_IDLE;
        mExoPlayerPlayWhenReady = false;
        // Registering itself here is what routes ExoPlayer's state and error callbacks into the
        // fire methods.
        mExoPlayer.addListener(this);
    }

    @Override
    public void setMediaSource(@Nullable String source) {
        // A null source is ignored and leaves the current media source in place.
        if (isNull(source)) return;
        // True means a playlist lookup is pending, so any older source is dropped. The lookup's
        // callback calls back here with the resolved URL, and for that URL checkUrl returns false.
        if (mUrlChecker.checkUrl(source)) {
            mMediaSource = null;
            return;
        }

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mContext, getUserAgent(), null);
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        Uri uri = Uri.parse(source);
        // Util.inferContentType judges the type from the URI string. HLS gets its own source, and
        // every other type goes through the extractor-based source.
        mMediaSource = Util.inferContentType(source) == TYPE_HLS
                ? new HlsMediaSource(uri, dataSourceFactory, null, null)
                : new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
        // play sets play-when-ready even when no source exists yet, so a play requested during the
        // lookup is carried out here once the source is built.
        if (mExoPlayer.getPlayWhenReady()) play();
    }

    @Override
    public void play() {
        // Prepares only from IDLE; in BUFFERING, READY or ENDED the call only sets
        // play-when-ready.
        if (mExoPlayerPlaybackState == STATE_IDLE && nonNull(mMediaSource))
            mExoPlayer.prepare(mMediaSource);
        else Log.d(TAG, "play: media source is absent");

        // Set even without a source so that a later setMediaSource sees the pending request;
        // checkIfStarted then fires onStart.
        mExoPlayer.setPlayWhenReady(true);
        checkIfStarted();
    }

    @Override
    public void pause() {
        mExoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void resume() {
        mExoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void stop() {
        // Cancels any pending URL lookup, then stops ExoPlayer, which returns it to IDLE so the
        // next play prepares again, and rewinds to zero.
        mUrlChecker.cancel();
        mExoPlayer.setPlayWhenReady(false);
        mExoPlayer.stop();
        mExoPlayer.seekTo(0);
    }

    @Override
    public void seekTo(int pos) {
        Log.v(TAG, "seekTo() called with: pos = [" + pos + "]");

        // pos is in seconds, so 90 becomes 90000 ms. MathUtils.opt gets 0 as the lower bound; the
        // upper bound is the duration, or the requested time itself when the duration is unknown.
        final long time = pos * 1000;
        final long duration = mExoPlayer.getDuration();
        final long seek = MathUtils.opt(time, 0L, duration == TIME_UNSET ? time : duration);

        mExoPlayer.seekTo(seek);
    }

    @Override
    public boolean isStarted() {
        // True while a lookup is running, even though ExoPlayer is still IDLE, and also whenever
        // ExoPlayer is buffering, ready or ended.
        return mUrlChecker.isStarted() || mExoPlayer.getPlaybackState() > STATE_IDLE;
    }

    @Override
    public boolean isPlaying() {
        // ExoPlayer's states run IDLE < BUFFERING < READY < ENDED, so this accepts BUFFERING or
        // READY with play-when-ready on; isPaused is the same check with it off.
        return mExoPlayer.getPlaybackState() > STATE_IDLE && mExoPlayer.getPlaybackState() < STATE_ENDED && mExoPlayer.getPlayWhenReady();
    }

    @Override
    public boolean isPaused() {
        return mExoPlayer.getPlaybackState() > STATE_IDLE && mExoPlayer.getPlaybackState() < STATE_ENDED && !mExoPlayer.getPlayWhenReady();
    }

    @Override
    public int getPosition() {
        // Truncates to whole seconds, so 12999 ms gives 12.
        return (int) (mExoPlayer.getCurrentPosition() / 1000);
    }

    @Override
    public int getDuration() {
        long duration = mExoPlayer.getDuration();
        // Returns -1 when ExoPlayer reports no known duration, and whole seconds otherwise, so
        // 185500 ms gives 185.
        return duration == TIME_UNSET ? -1 : (int) (duration / 1000);
    }

    @Override
    public int getBufferDuration() {
        // The buffer duration is reported as the same value as the media duration.
        return getDuration();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Only the start of loading is reported, through the hook that DefaultPlayer leaves empty.
        if (isLoading) fireOnPrepared();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Keeps the previous values before overwriting them, so the overload below can compare old
        // and new.
        final boolean oldPlayWhenReady = mExoPlayerPlayWhenReady;
        final int oldPlaybackState = mExoPlayerPlaybackState;
        mExoPlayerPlayWhenReady = playWhenReady;
        mExoPlayerPlaybackState = playbackState;
        onPlayerStateChanged(oldPlayWhenReady, playWhenReady, oldPlaybackState, playbackState);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        fireOnError(error);
    }

    @Override
    public long getTimeToLive() {
        return TIME_UNSET;
    }

    private void checkIfStarted() {
        // onStart fires on every play call while play-when-ready is on, even if playback was
        // already running.
        if (mExoPlayer.getPlayWhenReady()) fireOnStart();
    }

    /**
     * A playback-state change wins over a play-when-ready change in the same callback. For
     * example, READY to IDLE fires stop and READY to ENDED fires completion. A play-when-ready
     * toggle is reported only while the state stays READY. For example, old (true, READY) and new
     * (false, READY) fire pause. A toggle during BUFFERING emits nothing.
     */
    private void onPlayerStateChanged(boolean oldPlayWhenReady, boolean newPlayWhenReady, int oldPlaybackState, int newPlaybackState) {
        final boolean playbackStateChanged = oldPlaybackState != newPlaybackState;
        final boolean playWhenReadyChanged = oldPlayWhenReady != newPlayWhenReady;
        if (playbackStateChanged) {
            switch (newPlaybackState) {
                case STATE_IDLE:
                    Log.d(TAG, "onPlayerStateChanged(): playbackState Changed to STATE_IDLE");
                    fireOnStop();
                    break;
                case STATE_BUFFERING:
                    Log.d(TAG, "onPlayerStateChanged(): playbackState Changed to STATE_BUFFERING");
                    // Buffering produces no listener event.
                    break;
                case STATE_READY:
                    Log.d(TAG, "onPlayerStateChanged(): playbackState Changed to STATE_READY");
                    // Entering READY reports START_PLAYING even when play-when-ready is false.
                    fireOnPlay();
                    break;
                case STATE_ENDED:
                    Log.d(TAG, "onPlayerStateChanged(): playbackState Changed to STATE_ENDED");
                    fireOnCompletion();
                    break;
            }
        } else if (playWhenReadyChanged && newPlaybackState == STATE_READY) {
            if (newPlayWhenReady) {
                Log.d(TAG, "onPlayerStateChanged(): playWhenReady Changed to TRUE");
                fireOnResume();
            } else {
                Log.d(TAG, "onPlayerStateChanged(): playWhenReady Changed to FALSE");
                fireOnPause();
            }
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

}
