/*
 * Plays a live audio stream. LiveStreamReader fills a heap-sized ring buffer, and a fresh
 * ExoPlayer reads that buffer through an input-stream data source. The reader reports progress as
 * messages on a main-looper Handler, and handleMessage turns them into player creation, teardown
 * and listener calls. Position is tracked as a distance behind the newest buffered data, so
 * seeking and resuming recompute that distance and rebuild the ExoPlayer instead of seeking inside
 * it. Pausing only silences ExoPlayer while reading continues, and everything stops if the ring
 * buffer would overwrite the paused point.
 */
package com.calravel.player.local;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.calravel.commons.android.app.BaseApp;
import com.calravel.commons.lang.MathUtils;
import com.calravel.player.Config;
import com.calravel.player.SbtMediaSource;
import com.calravel.player.base.SbtPlayerBase;
import com.calravel.player.stream.InputStreamDataSource;
import com.calravel.player.stream.icy.IcyReader;
import com.calravel.player.stream.live.LiveStreamReader;
import com.calravel.player.util.ExoPlayers;

import java.util.function.Supplier;

public class SbtPlayerExoAudioLive extends SbtPlayerBase implements Handler.Callback, Player.EventListener  {

    private static final String TAG = SbtPlayerExoAudioLive.class.getSimpleName();
    /**
     * Only MediaItem needs this URI; the bytes ExoPlayer plays come from the data source factory
     * built in startPlayer.
     */
    private static final Uri FAKE_URI = Uri.parse("fake://uri");

    private final Context mContext;
    private final Handler mHandler;
    private final int mRingBufferSize;
    private final PositionCalculator mPositionCalculator;

    /**
     * Keeps reading across pauses, seeks and ExoPlayer rebuilds; within this class only stop()
     * halts it.
     */
    final LiveStreamReader mStreamReader;

    private ExoPlayer mPlayer;
    // 1 = stopped, 2 = connecting, 3 = playing
    private int mState = 1;

    /**
     * Set on MSG_FOUND_DURATION to at least 2000 ms and subtracted from the reported duration and
     * buffer length, hiding the newest stretch of buffer.
     */
    private long mLiveEdgeSafeGap;
    private long mPlayerStartTime;
    private long bufferingStartTime;
    /**
     * Playback intent. mState 3 with mPlaying false means paused while the reader keeps filling
     * the buffer.
     */
    private boolean mPlaying = false;

    // seek time at which playback will start
    long mDistanceToLive;

    private SbtMediaSource source;

    private final Supplier<LoadControl> mLoadControl;

    public SbtPlayerExoAudioLive() {
        // ExoPlayer's setBufferDurationsMs order: min buffer 15 s, max 50 s, 0 ms before first
        // playback, 5 s after a rebuffer.
        this(() -> new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(15_000, 50_000, 0, 5_000)
                    .build());
    }

    public SbtPlayerExoAudioLive(Config config) {
        this(config.exoPlayerLoadControl);
    }

    /**
     * The buffer size and the main-looper Handler are passed to the reader, so they must exist
     * first; reader messages are handled on the main thread.
     */
    private SbtPlayerExoAudioLive(Supplier<LoadControl> loadControl) {
        mLoadControl = loadControl;
        mRingBufferSize = calcRingBufferSize();
        mContext = BaseApp.getInstance();
        mHandler = new Handler(Looper.getMainLooper(), this);
        mPositionCalculator = new PositionCalculator();
        mStreamReader = new LiveStreamReader(mHandler, mRingBufferSize);
    }

    @Override
    public void prepare(SbtMediaSource mediaSource, int itemIndex) {
        this.source = mediaSource;
        super.prepare(mediaSource, itemIndex);
    }

    @Override
    public void stop() {
        super.stop();
        mState = 1;
        mPlaying = false;
        releasePlayer();
        mStreamReader.stop();
        mDistanceToLive = 0;
        mLiveEdgeSafeGap = 0;
        // Drops queued reader messages and the delayed restart posted by onPlayerStateChanged, so
        // nothing restarts playback after stop.
        mHandler.removeCallbacksAndMessages(null);
        mPositionCalculator.reset();

        fireOnStop();
    }

    @Override
    public void seekTo(long offset) {
        seekInternal(offset);
    }

    @Override
    public long getPosition() {
        // calculate playback position taking into account possible loading issues
        long position = mPositionCalculator.getPosition();
        return position == -1 ? 0 : position;
    }

    @Override
    public long getDuration() {
        long totalDurationApprox = getTotalDurationEstimate();
        // Example: an approximated buffer time of 60000 ms with a 2000 ms safe gap reports 58000
        // ms; -1 reports 0.
        return totalDurationApprox == -1 ? 0 : totalDurationApprox - mLiveEdgeSafeGap;
    }

    @Override
    public int getLoadingPercentage() {
        return MathUtils.percentage(SystemClock.elapsedRealtime() - bufferingStartTime, 2200);
    }

    @Override
    public long getBufferDuration() {
        long bufferedTime = mPositionCalculator.getDuration();
        return bufferedTime == -1 ? 0 : bufferedTime - mLiveEdgeSafeGap;
    }

    @Override
    public long getTimeToLive() {
        // Example: timeline 30000 ms, gap 2000 and distance 10000 give buffer 28000 and position
        // 20000, so 8000 ms behind live.
        return getBufferDuration() - getPosition();
    }

    @Override
    public void setIcyMetaDataListener(IcyReader.OnMetadataListener l) {
        mStreamReader.setIcyMetadataListener(l);
    }

    @Override
    protected void doInternalPlayerPrepare() {
        // Only a stopped player connects; the ExoPlayer is built later, when the reader posts
        // MSG_START.
        if (mState > 1) {
            return;
        }
        mStreamReader.listenTo(source.getItem(getCurrentItemIndex()));

        mState = 2;
        mPlaying = true;
    }

    @Override
    protected void doInternalPlayerPause() {
        if (mState != 3 || !mPlaying) {
            return;
        }
        mPlaying = false;
        if(mPlayer != null)
            mPlayer.setPlayWhenReady(false);
        // Freezes the reported position at the current point while the reader keeps filling the
        // buffer.
        mPositionCalculator.enterPauseMode();

        // get notified before the ring buffer overwrites the paused position
        int ringBufferSegments = mStreamReader.getTimelineCalculator().calcOffsetForShift(mDistanceToLive);
        // When it fires, MSG_TRIGGER_ON_BYTES_COUNT stops everything if playback is still paused.
        mStreamReader.enableTriggerOnBytesCount(mRingBufferSize - ringBufferSegments);

        fireOnPause();
    }

    @Override
    protected void doInternalPlayerResume() {
        if (mState != 3 || mPlaying) {
            return;
        }
        // mPlaying must be true before seekInternal so that it rebuilds the player, and pause mode
        // must still be on so that the frozen position is used. Example: paused at 20000 ms on a
        // 22000 ms timeline; ten seconds later the timeline is 32000, so the distance becomes
        // 12000 and playback resumes at the same point.
        mPlaying = true;

        seekInternal(mPositionCalculator.getPosition());

        mPositionCalculator.exitPauseMode();
        // reset buffer observer
        mStreamReader.resetTriggerOnBytesCount();
        fireOnResume();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each case maps a reader event onto the player's state; every message arrives on the main
        // thread.
        switch (msg.what) {
            // loading started
            case LiveStreamReader.MSG_BUFFERING: {
                bufferingStartTime = SystemClock.elapsedRealtime();
                getListener().onLoadingChanged(true);
                break;
            }

            // first buffer ready
            case LiveStreamReader.MSG_START: {
                // The first player reads the buffer from its start; rebuilt players start at
                // mDistanceToLive instead.
                startPlayer(false);
                break;
            }

            // stream destroyed
            case LiveStreamReader.MSG_READ_FAIL: {
                // While paused, the whole session ends; otherwise only ExoPlayer is released, and
                // state, reader and position are kept.
                if (isPaused()) {
                    stop();
                } else {
                    releasePlayer();
                }
                break;
            }
            // stream error
            case LiveStreamReader.MSG_ERROR: {
                fireOnError(msg.obj);
                stop();
                break;
            }

            // buffer filled for the first time
            case LiveStreamReader.MSG_FOUND_DURATION: {

                // Example: a 10000 ms timeline with the player started 3000 ms ago gives a 7000 ms
                // gap; a 4000 ms timeline gives 1000, raised to 2000.
                long loadTime = SystemClock.elapsedRealtime() - mPlayerStartTime;
                long ringBufferTimeMs = mStreamReader.getTimelineCalculator().getTimelineTime() - loadTime;
                mLiveEdgeSafeGap = Math.max(ringBufferTimeMs, 2000L);

                mDistanceToLive = mLiveEdgeSafeGap;
                break;
            }

            // bytes count trigger fired
            case LiveStreamReader.MSG_TRIGGER_ON_BYTES_COUNT: {
                if (mState == 3 && !mPlaying) {
                    // we need here to dispose buffer
                    stop();
                }
                break;
            }
        }

        return false;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d("TRACK_PLAYER_START", "player loading smth:" + isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == ExoPlayer.STATE_READY && playWhenReady) {
            Log.d("TRACK_PLAYER_START", "player actually played");
            fireOnPlay();
        } else if (playbackState == ExoPlayer.STATE_ENDED && mStreamReader.isRunning()) {
            // restart playback while the stream is still being read
            mHandler.postDelayed(() -> {
                // Checked again when the 2500 ms delay runs out, because pause, seek or stop may
                // have happened meanwhile.
                if (mState == 3 && mPlaying) {
                    startPlayer(true);
                }
            }, 2500);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        fireOnError(error);
    }

    private static int calcRingBufferSize() {
        // get available heap size
        Runtime rt = Runtime.getRuntime();
        long usedHeapSizeInMB = (rt.totalMemory() - rt.freeMemory()) / 1048576L;
        long availHeapSizeInMB = (rt.maxMemory() / 1048576L) - usedHeapSizeInMB;
        Log.v(TAG, "availHeapSizeInMB:" + availHeapSizeInMB);

        // adjust ring buffer size according to available memory size(availHeapSizeInMB)
        int ringBufferSegments;
        // Example: a 256 MB limit with 40 MB in use leaves 216 MB, which falls in the up-to-258
        // band and gives 1024 segments.
        if(availHeapSizeInMB < 10) {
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

    private void startPlayer(final boolean seeking) {
        // Each start builds a new ExoPlayer, so every seek becomes a rebuild on a fresh input
        // stream.
        releasePlayer();

        mPlayer = new SimpleExoPlayer.Builder(mContext, new DefaultRenderersFactory(mContext))
                .setTrackSelector(new DefaultTrackSelector(mContext))
                .setLoadControl(mLoadControl.get())
                .build();

        DataSource.Factory dataSourceFactory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                // Runs when ExoPlayer requests a data source, so mDistanceToLive is read at that
                // moment.
                return new InputStreamDataSource(seeking
                        ? mStreamReader.getInputStream(mDistanceToLive)
                        : mStreamReader.getInputStreamFromBeginning());
            }
        };

        ProgressiveMediaSource ms = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(FAKE_URI));

        mPlayer.prepare(ms);
        mPlayer.setPlayWhenReady(true);
        mPlayer.addListener(this);
        ExoPlayers.setupMusicForMedia(mPlayer);


        // MSG_FOUND_DURATION subtracts this start time from the timeline to size the safe gap.
        mState = 3;
        mPlayerStartTime = SystemClock.elapsedRealtime();
        Log.d("TRACK_PLAYER_START", "player created and launched");
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            // Removing the listener before stop keeps the teardown's state changes out of
            // onPlayerStateChanged; nulling the field makes repeat calls do nothing.
            mPlayer.removeListener(this);
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void seekInternal(long seekPosition) {
        // Example: a 60000 ms timeline and a seek to 45000 give a distance of 15000.
        mDistanceToLive = mPositionCalculator.calcDistanceToLive(seekPosition);
        // While paused, refreezing at the new distance makes the reported position equal the seek
        // target without building a player.
        if (mState == 3 && !mPlaying) {
            mPositionCalculator.enterPauseMode();
        }
        Log.d(TAG, "seekImpl() called with: seekBapPosition = [" + seekPosition + "], distanceToLive = [" + mDistanceToLive + "]");

        // Only active playback is rebuilt at the new distance; otherwise just the distance is
        // kept.
        releasePlayer();
        // restore playback if it was active
        if (mState == 3 && mPlaying) {
            startPlayer(true);
        }
    }

    private long getTotalDurationEstimate() {
        return mStreamReader.getTimelineCalculator().getApproximatedBufferTime();
    }

    /**
     * Reads the outer mStreamReader and mDistanceToLive: the position is timeline time minus that
     * distance, frozen while in pause mode.
     */
    class PositionCalculator {
        // whether the position is frozen because playback is paused
        private boolean mPauseMode;
        // time from when we checked previously
        private long mPauseUpdateTime;
        // seek position of the last pause point
        private long mPausePosition;

        public void reset() {
            mPauseMode = false;
            mPauseUpdateTime = 0;
            mPausePosition = 0;
        }

        /**
         * Captures the position and clears the clock, so the first later read in a full buffer
         * subtracts nothing.
         */
        public void enterPauseMode() {
            mPauseMode = true;
            mPauseUpdateTime = 0;
            mPausePosition = actualPosition();
        }

        public void exitPauseMode() {
            mPauseMode = false;
        }

        /**
         * Each read subtracts the wall time since the previous read and stores the result.
         * Example: from 30000, reads made 1000 ms and then 500 ms apart give 29000 and then 28500,
         * clamping at 0.
         */
        private long decreasePausePosition() {
            if (mPausePosition > 0) {
                long elapsedInPauseTime1 = elapsedInPauseTime();
                mPausePosition = elapsedInPauseTime1 > mPausePosition
                        ? 0
                        : mPausePosition - elapsedInPauseTime1;
                return mPausePosition;
            }
            return 0;
        }

        private long elapsedInPauseTime() {
            long currentUpdateTime = SystemClock.elapsedRealtime();
            long elapsedInPauseTime = mPauseUpdateTime != 0
                    ? currentUpdateTime - mPauseUpdateTime
                    : 0;
            mPauseUpdateTime = currentUpdateTime;
            return elapsedInPauseTime;
        }

        public long getDuration() {
            return mStreamReader.getTimelineCalculator().getTimelineTime();
        }

        public long getPosition() {
            return mPauseMode ? pausePosition() : actualPosition();
        }

        private long actualPosition() {
            return getDuration() - mDistanceToLive;
        }

        private long pausePosition() {
            // here decrease mPausePosition porportionally pause time if
            // buffer is filled in pause mode - in this case we don't get new
            // data and our reading position moves
            return mStreamReader.isBufferFilled()
                    ? decreasePausePosition()
                    : mPausePosition;
        }

        public long calcDistanceToLive(long seekPosition) {
            // calculate distance from currently last received the beginning of the reading point
            // this is what we call distanceToLive
            return getDuration() - seekPosition;
        }
    }
}
