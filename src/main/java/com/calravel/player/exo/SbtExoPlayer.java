/*
 * Plays a live stream through ExoPlayer, which reads from a ring buffer that LiveStreamReader
 * fills and reports on through messages to a main-looper Handler. play() starts the reader (state
 * 1). MSG_START then builds the player (state 2), which reads from the start of the buffer. Seeks,
 * resumes and restarts rebuild the player so it reads mDistanceToLive behind the newest data.
 * Positions are timeline time minus that distance, and PositionCalculator holds or counts them
 * down while paused. stop() releases everything and returns the state to 0.
 */
package com.calravel.player.exo;

import solvevia.android.app.BaseApp;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.Nullable;

import com.solvevia.android.util.RepeatableTask;
import com.solvevia.common.MathUtils;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.calravel.player.icy.IcyReader;
import com.calravel.player.legacy.DefaultPlayer;

/**
 * Live stream player based on {@link ExoPlayer}.
 */
public class SbtExoPlayer extends DefaultPlayer implements Handler.Callback, ExoPlayer.EventListener {

    private static final String TAG = SbtExoPlayer.class.getSimpleName();

    /**
     * Given to the media source in startPlayer; the data source factory supplies the stream
     * reader's input stream.
     */
    static final Uri FAKE_URI = Uri.parse("fake://uri");

    /**
     * window of stream that will be actually supported
     */
    private final int mRingBufferSize = calcRingBufferSize();

    private final Context mContext;
    final Handler mHandler;
    private final RepeatableTask mBufferUpdater;


    private String mMediaSource;
    private final LiveStreamReader mStreamReader;
    private final PositionCalculator mPositionCalculator;

    /**
     * Set on MSG_FOUND_DURATION to at least 2000 ms and subtracted from the durations that
     * getDuration and getBufferDuration report.
     */
    private long mLiveEdgeSafeGap;
    /**
     * Milliseconds between the playback point and the end of the timeline; actualPosition is
     * timeline time minus this value.
     */
    private long mDistanceToLive;
    private long mPlayerStartTime;

    /**
     * 0 means stopped, 1 means the reader is listening with no player yet, and 2 means startPlayer
     * has built a player.
     */
    private int mState;
    private boolean mPlaying;
    @Nullable
    private ExoPlayer mPlayer;


    public SbtExoPlayer() {
        mContext = BaseApp.getInstance();
        mHandler = new Handler(Looper.getMainLooper(), this);
        mBufferUpdater = new BufferUpdater();
        mStreamReader = new LiveStreamReader(mHandler, mRingBufferSize);
        mPositionCalculator = new PositionCalculator();
    }

    @Override
    public void setMediaSource(String mediaSource) {
        mMediaSource = mediaSource;
    }

    @Override
    public void play() {
        // Once started, further play() calls are ignored until stop() resets the state to 0.
        if (mState > 0) return;

        mStreamReader.listenTo(mMediaSource);

        mState = 1;
        mPlaying = true;
    }

    @Override
    public void pause() {
        // Only a built player that is playing can pause; a pause in state 1 is ignored.
        if (mState != 2 || !mPlaying) return;

        mPlaying = false;

        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
        }

        mPositionCalculator.enterPauseMode();

        // holdOnOffset is the byte offset that the timeline calculator gives for the current
        // distance to live. The trigger is set at the ring size minus that offset, and if it fires
        // while still paused, handleMessage calls stop().
        int holdOnOffset = mStreamReader.getTimelineCalculator().calcOffsetForShift(mDistanceToLive);
        mStreamReader.enableTriggerOnBytesCount(mRingBufferSize - holdOnOffset);

        fireOnPause();
    }

    @Override
    public void resume() {
        if (mState != 2 || mPlaying) return;

        mPlaying = true;
        // The seek runs while pause mode is still on, so it uses the held or counted-down pause
        // position rather than one recomputed from mDistanceToLive.
        seekInternal(mPositionCalculator.getPosition());
        mPositionCalculator.exitPauseMode();
        mStreamReader.resetTriggerOnBytesCount();

        fireOnResume();
    }

    @Override
    public void stop() {
        mState = 0;
        mPlaying = false;

        releasePlayer();
        mStreamReader.stop();

        mDistanceToLive = 0;
        mLiveEdgeSafeGap = 0;
        // Drops queued reader messages and any pending delayed restart posted from
        // onPlayerStateChanged.
        mHandler.removeCallbacksAndMessages(null);

        mPositionCalculator.reset();
        mBufferUpdater.stop();

        fireOnStop();
    }

    @Override
    public void seekTo(int seconds) {
        seekInternal(seconds * 1000L);
    }

    @Override
    public boolean isStarted() {
        return mState > 0;
    }

    @Override
    public boolean isPlaying() {
        // True only in STATE_BUFFERING or STATE_READY with playWhenReady set; isPaused is the same
        // check with playWhenReady cleared.
        return mPlayer != null && mPlayer.getPlaybackState() > Player.STATE_IDLE && mPlayer.getPlaybackState() < Player.STATE_ENDED && mPlayer.getPlayWhenReady();
    }

    @Override
    public boolean isPaused() {
        return mPlayer != null && mPlayer.getPlaybackState() > Player.STATE_IDLE && mPlayer.getPlaybackState() < Player.STATE_ENDED && !mPlayer.getPlayWhenReady();
    }

    @Override
    public int getPosition() {
        long position = mPositionCalculator.getPosition();
        // -1 is reported as 0 seconds.
        if (position == -1) return 0;
        return (int) (position / 1000);
    }

    @Override
    public int getDuration() {
        long duration = getTotalDurationEstimate();
        if (duration == -1) return 0;
        // Converts to seconds after removing the safe gap; for example, a 62000 ms estimate with a
        // 2000 ms gap gives 60.
        return (int) ((duration - mLiveEdgeSafeGap) / 1000);
    }

    @Override
    public int getBufferDuration() {
        long duration = mPositionCalculator.getDuration();
        if (duration == -1) {
            return 0;
        }

        return (int) ((duration - mLiveEdgeSafeGap) / 1000);
    }

    @Override
    public long getTimeToLive() {
        // Seconds between the reported buffer end and the position; for example, 60 − 45 gives 15.
        return getBufferDuration() - getPosition();
    }

    @Override
    public void setIcyMetaDataListener(@Nullable IcyReader.OnMetadataListener listener) {
        mStreamReader.setIcyMetadataListener(listener);
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case LiveStreamReader.MSG_BUFFERING:
                mBufferUpdater.start();
                break;

            case LiveStreamReader.MSG_START:
                startPlayer(false);
                break;

            // When paused, a read failure stops everything. Otherwise only the player is dropped
            // and the reader keeps its state.
            case LiveStreamReader.MSG_READ_FAIL:
                if (isPaused()) {
                    stop();
                } else {
                    releasePlayer();
                }
                break;

            case LiveStreamReader.MSG_ERROR:
                fireOnError(msg.obj);
                stop();
                break;

            case LiveStreamReader.MSG_FOUND_DURATION:
                // Example: with 7000 ms of timeline and 3000 ms since startPlayer, the gap is
                // 4000. With 3000 ms of timeline after 2500 ms, the 500 is raised to 2000.
                // Playback then sits that far behind live.
                long timeElapsed = SystemClock.elapsedRealtime() - mPlayerStartTime;
                mLiveEdgeSafeGap = Math.max(mStreamReader.getTimelineCalculator().getTimelineTime() - timeElapsed, 2000);
                mDistanceToLive = mLiveEdgeSafeGap;
                break;

            case LiveStreamReader.MSG_TRIGGER_ON_BYTES_COUNT:
                if (mState == 2 && !mPlaying) {
                    stop();
                }
                break;
        }

        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }


    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d("TRACK_PLAYER_START", "player loading smth:" + isLoading);

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Reaching READY with playWhenReady ends the timed buffering progress and reports play.
        if (playbackState == Player.STATE_READY && playWhenReady) {
            Log.d("TRACK_PLAYER_START", "player actually played");
            mBufferUpdater.stop();
            fireOnPlay();
        } else if (playbackState == Player.STATE_ENDED && mStreamReader.mRunning) {
            mHandler.postDelayed(() -> {
                if (mState == 2 && mPlaying) {
                    startPlayer(true);
                }
            }, 2500);
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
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


    /**
     * Runs while the field is being initialised. It picks a segment count from the free heap, from
     * total minus free against max. For example, 100 MB available gives 512 segments times
     * PACKET_SIZE bytes.
     */
    private static int calcRingBufferSize() {
        Runtime info = Runtime.getRuntime();
        long usedMemory = (info.totalMemory() - info.freeMemory()) / 1048576L;
        long maxMemory = info.maxMemory() / 1048576L;

        long availHeapSizeInMB = maxMemory - usedMemory;

        Log.v(TAG, "availHeapSizeInMB:" + availHeapSizeInMB);

        int ringBufferSegments;

        if (availHeapSizeInMB < 10) {
            ringBufferSegments = 126;
        } else if (availHeapSizeInMB <= 64) {
            ringBufferSegments = 256;
        } else if (availHeapSizeInMB <= 128) {
            ringBufferSegments = 512;
        } else if (availHeapSizeInMB <= 258) {
            ringBufferSegments = 1024;
        } else {
            ringBufferSegments = 2048;
        }

        int ringBufferSize = ringBufferSegments * LiveStreamReader.PACKET_SIZE;

        Log.v(TAG, "ringBufferSegments:" + ringBufferSegments + "; ringBufferSize = " + ringBufferSize / 1048576L + "MB");
        return ringBufferSize;
    }

    private void startPlayer(final boolean atTheEnd) {
        releasePlayer();

        // The load control keeps a minimum buffer of 15000 ms and a maximum of 50000 ms. Playback
        // may start with 0 ms buffered, but needs 5000 ms after a rebuffer.
        mPlayer = ExoPlayerFactory.newSimpleInstance(mContext, new DefaultRenderersFactory(mContext), new DefaultTrackSelector(), new DefaultLoadControl.Builder().setBufferDurationsMs(15000, 50000, 0, 5000).createDefaultLoadControl());
        // The first start (atTheEnd false) reads from the buffer's beginning. Restarts read at
        // mDistanceToLive, taken when the factory creates the data source.
        DataSource.Factory factory = () -> new InputStreamDataSource(atTheEnd ? mStreamReader.getInputStream(mDistanceToLive) : mStreamReader.getInputStreamFromBeginning());
        ExtractorMediaSource source = new ExtractorMediaSource.Factory(factory).createMediaSource(FAKE_URI);

        mPlayer.prepare(source);
        mPlayer.setPlayWhenReady(true);
        mPlayer.addListener(this);

        mState = 2;
        // MSG_FOUND_DURATION measures time elapsed from this moment.
        mPlayerStartTime = SystemClock.elapsedRealtime();
        Log.d("TRACK_PLAYER_START", "player created and launched");
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            // The listener is removed before stop() so that the teardown state changes do not
            // reach onPlayerStateChanged.
            mPlayer.removeListener(this);
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void seekInternal(long seekBapPosition) {
        // Example: with a 60000 ms timeline and a seek to 45000, the distance becomes 15000.
        mDistanceToLive = mPositionCalculator.calcDistanceToLive(seekBapPosition);
        // A seek while paused takes a fresh pause snapshot and leaves the player released until
        // resume().
        if (mState == 2 && !mPlaying) {
            mPositionCalculator.enterPauseMode();
        }

        Log.d(TAG, "seekImpl() called with: seekBapPosition = [" + seekBapPosition + "], distanceToLive = [" + mDistanceToLive + "]");
        releasePlayer();

        if (mState == 2 && mPlaying) {
            startPlayer(true);
        }
    }

    private long getTotalDurationEstimate() {
        return mStreamReader.getTimelineCalculator().getApproximatedBufferTime();
    }

    class BufferUpdater extends RepeatableTask {

        /**
         * Passed to RepeatableTask together with the shared handler.
         */
        public static final int PLAYER_WARM_UP_TIME = 200;
        private long mStartTime;

        BufferUpdater() {
            super(SbtExoPlayer.this.mHandler, PLAYER_WARM_UP_TIME);
        }

        @Override
        public void start() {
            super.start();
            mStartTime = SystemClock.elapsedRealtime();
        }

        @Override
        protected void doJob() {
            long playerTime = SystemClock.elapsedRealtime() - mStartTime;
            // Progress comes from elapsed time measured against a fixed 2200 ms, not from bytes
            // actually buffered.
            fireOnBufferingUpdate(MathUtils.percentage(playerTime, 2200L));
        }
    }

    /**
     * This class is needed to correctly update player position.<br/>
     * During pause we need to postpone position update.
     */
    class PositionCalculator {
        /**
         * While true, getPosition returns the held or counted-down pause position instead of the
         * live-derived one.
         */
        private boolean mPauseMode;
        private long mPausePosition;
        /**
         * A value of 0 means no countdown step has run since entering pause, so the first step
         * subtracts nothing.
         */
        private long mPauseUpdateTime;

        /**
         * Resets this calculator. Used when the player stops.
         */
        public void reset() {
            mPauseMode = false;
            mPauseUpdateTime = 0;
            mPausePosition = 0;
        }

        public void enterPauseMode() {
            mPauseMode = true;
            // Clearing the update time makes the first decrease after pausing count no elapsed
            // time.
            mPauseUpdateTime = 0;
            mPausePosition = actualPosition();
        }

        public void exitPauseMode() {
            mPauseMode = false;
        }

        /**
         * @return pause position decreased by the time elapsed since the last update, not below 0
         */
        private long decreasePausePosition() {
            // we are in paused state, so decrease our position by played time
            if (mPausePosition <= 0) return 0;
            // Each call subtracts the real time since the previous call. For example, 30000 with
            // 1000 ms elapsed becomes 29000, and the result never goes below 0.
            long elapsed = elapsedInPauseTime();
            mPausePosition = elapsed <= mPausePosition ? (mPausePosition - elapsed) : 0;
            return mPausePosition;
        }

        /**
         * @return elapsed time, milliseconds, after last update. If no subsequent update after pause, returns 0.
         */
        private long elapsedInPauseTime() {
            long now = SystemClock.elapsedRealtime();
            long elapsed = mPauseUpdateTime != 0 ? now - mPauseUpdateTime : 0;
            mPauseUpdateTime = now;
            return elapsed;
        }

        public long getDuration() {
            return mStreamReader.getTimelineCalculator().getTimelineTime();
        }

        public long getPosition() {
            return mPauseMode ? pausePosition() : actualPosition();
        }

        private long actualPosition() {
            // Example: a 60000 ms timeline with a distance of 15000 gives 45000.
            return getDuration() - mDistanceToLive;
        }

        private long pausePosition() {
            // While the buffer is not yet filled, the paused position is held. Once it is filled,
            // the position counts down with real time between calls.
            return mStreamReader.isBufferFilled() ? decreasePausePosition() : mPausePosition;
        }

        public long calcDistanceToLive(final long position) {
            return getDuration() - position;
        }
    }
}
