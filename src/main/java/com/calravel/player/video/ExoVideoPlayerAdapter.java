/*
 * Drives an ExoPlayer SimpleExoPlayer behind the Player interface and supplies its
 * SimpleExoPlayerView to SbtVideoView. The player is built once with adaptive track selection and
 * an English caption preference when system captions are on; setUri picks an HLS or extractor
 * media source and prepares it. Start and pause only toggle play-when-ready, and player state
 * changes are translated into the Listener's prepared, completion and error callbacks.
 */
package com.calravel.player.video;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.accessibility.CaptioningManager;

import androidx.annotation.Nullable;

import com.solvevia.lang.LangUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/**
 * An adapter for ExoPlayer's {@link SimpleExoPlayer}.
 */
public class ExoVideoPlayerAdapter implements Player, SbtVideoViewAdapter {
    private final Context mContext;

    private final SimpleExoPlayer mExoPlayer;
    private final SimpleExoPlayerView mSimpleExoPlayerView;
    @Nullable private Listener mListener;

    public ExoVideoPlayerAdapter(Context context) {
        mContext = context;
        mExoPlayer = createExoPlayer(context);
        mSimpleExoPlayerView = new SimpleExoPlayerView(context);
        mSimpleExoPlayerView.setPlayer(mExoPlayer);
    }

    /**
     * Only sets play-when-ready; if no source has been prepared through setUri yet, playback
     * begins once one is prepared and ready.
     */
    @Override public void start() {
        mExoPlayer.setPlayWhenReady(true);
    }

    @Override public void pause() {
        mExoPlayer.setPlayWhenReady(false);
    }

    @Override public void stop() {
        mExoPlayer.stop();
    }

    @Override
    public void next() {
        LangUtils.notImplemented();
    }

    @Override
    public void prev() {
        LangUtils.notImplemented();
    }

    @Override public void seekTo(int position) {
        mExoPlayer.seekTo(position);
    }

    /**
     * Relative seek from the current position: at 10000 with delta 5000 this seeks to 15000; no
     * bounds are applied here.
     */
    @Override public void seek(int delta) {
        mExoPlayer.seekTo(getPosition() + delta);
    }

    @Override public int getPosition() {
        return (int) mExoPlayer.getCurrentPosition();
    }

    /**
     * C.TIME_UNSET, as before the duration is known, is mapped to -1; other values are narrowed to
     * int.
     */
    @Override public int getDuration() {
        final long duration = mExoPlayer.getDuration();
        return duration == C.TIME_UNSET ? -1 : (int) duration;
    }

    /**
     * True only when play-when-ready is set and the state is neither idle nor ended, so buffering
     * with play-when-ready counts as playing while a ready but paused player does not.
     */
    @Override public boolean isPlaying() {
        return  (mExoPlayer.getPlaybackState() > ExoPlayer.STATE_IDLE)  &&
                (mExoPlayer.getPlaybackState() != ExoPlayer.STATE_ENDED)  &&
                mExoPlayer.getPlayWhenReady();
    }

    /**
     * Each non-null listener is added alongside any earlier one, and a null argument removes
     * nothing, so every listener ever passed keeps receiving callbacks.
     */
    @Override public void setListener(final Listener listener) {
        if (listener != null) {
            mExoPlayer.addListener(
                    new ExoPlayer.EventListener() {
                        // Last state seen, used to report completion only on the transition into
                        // STATE_ENDED.
                        private int mOldState = ExoPlayer.STATE_IDLE;
                        // Whether onPrepared has already fired for the current preparation.
                        private boolean mPrepared;
                        @Override
                        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                            // A timeline change caused by preparation resets the flag, so the next
                            // READY state after a new setUri reports onPrepared again.
                            if (reason == ExoPlayer.TIMELINE_CHANGE_REASON_PREPARED) {
                                mPrepared = false;
                            }
                        }
                        @Override
                        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) { /*nothing*/ }
                        @Override
                        public void onLoadingChanged(boolean isLoading) { /*nothing*/ }
                        @Override
                        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                            // For example IDLE, BUFFERING, READY fires onPrepared once; later
                            // READY states after seeks or rebuffering do not, until the flag is
                            // reset.
                            if (playbackState == ExoPlayer.STATE_READY && !mPrepared) {
                                mPrepared = true;
                                listener.onPrepared();
                            }
                            // Comparing with the previous state means a repeated ENDED callback,
                            // such as one caused only by a play-when-ready change, does not report
                            // completion twice.
                            if (playbackState != mOldState) {
                                if (playbackState == ExoPlayer.STATE_ENDED) {
                                    listener.onCompletion();
                                }
                            }
                            mOldState = playbackState;
                        }
                        @Override
                        public void onRepeatModeChanged(int repeatMode) {
                        }
                        @Override
                        public void onPlayerError(ExoPlaybackException error) {
                            listener.onError();
                        }
                        @Override
                        public void onPositionDiscontinuity(int reason) { /*nothing*/ }
                        @Override
                        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) { /*nothing*/ }
                        @Override
                        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) { /*nothing*/ }
                        @Override
                        public void onSeekProcessed() { /*nothing*/}
                    }
            );
        }
    }

    /**
     * The uri must be non-null since its string form is read. A fresh bandwidth meter and data
     * source factory are built on each call, with a user agent derived from the app context and
     * the name SbtPlayer.
     */
    @Override public void setUri(Uri uri) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        String userAgent = Util.getUserAgent(mContext, "SbtPlayer");
        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(mContext, userAgent, bandwidthMeter);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        @C.ContentType final int type = inferContentType(uri.toString());

        final BaseMediaSource mediaSource;
        // Only HLS gets a dedicated source; DASH, SmoothStreaming and every other type fall
        // through to the extractor source.
        switch (type) {
            case C.TYPE_HLS:
                mediaSource = new HlsMediaSource(uri, defaultDataSourceFactory, null, null);
                break;
            case C.TYPE_OTHER:
            default:
            case C.TYPE_DASH:
            case C.TYPE_SS:
                mediaSource = new ExtractorMediaSource(uri, defaultDataSourceFactory, extractorsFactory, null, null);
        }


        // Preparing replaces any previous source and begins loading; playback starts only if
        // play-when-ready was set by start.
        mExoPlayer.prepare(mediaSource);
    }

    @Override public void setController(Object controller) {
        // Only toggles the built-in controller: any non-null object enables it and null disables
        // it; the object itself is not used.
        mSimpleExoPlayerView.setUseController(controller != null);
    }

    @Override public View getView(SbtVideoView sbtPlayer) {
        return mSimpleExoPlayerView;
    }

    SimpleExoPlayer getExoPlayer() {
        return mExoPlayer;
    }

    @Override public Player getPlayer() {
        return this;
    }

    /**
     * Builds the player with an adaptive track selector fed by a bandwidth meter, the default load
     * control and default renderers.
     */
    private static SimpleExoPlayer createExoPlayer(Context context) {
        final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        final AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        final DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        // CaptioningManager needs KitKat; when the user has turned system captions on, English
        // text tracks are preferred.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            CaptioningManager captioningManager = (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
            if (captioningManager.isEnabled()) {
                trackSelector.setParameters(
                        trackSelector
                                .getParameters()
                                .buildUpon()
                                .setPreferredTextLanguage("en")
                                .build()
                );
            }
        }

        final DefaultLoadControl loadControl = new DefaultLoadControl();
        final DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
        return ExoPlayerFactory.newSimpleInstance(context, renderersFactory, trackSelector, loadControl);
    }

    /**
     * Infers the type from both the raw string and the parsed Uri: HLS from either wins; otherwise
     * a URI with a scheme uses the parsed result and one without uses the raw-string result. For
     * example, if the raw string yields TYPE_OTHER and the parsed https URI yields TYPE_DASH,
     * TYPE_DASH is returned and setUri still plays it through the extractor source.
     */
    @C.ContentType
    private static int inferContentType(String uriStr) {
        final int productType = Util.inferContentType(uriStr);
        if (productType == C.TYPE_HLS) {
            return C.TYPE_HLS;
        }

        final Uri uri = Uri.parse(uriStr);
        final int parsedType = Util.inferContentType(uri);
        if (parsedType == C.TYPE_HLS) {
            return C.TYPE_HLS;
        }
        else if (LangUtils.isNotEmpty(uri.getScheme())) {
            // with a scheme, the type inferred from the parsed URI is used
            return parsedType;
        }
        else {
            // without a scheme, the type inferred from the raw string is used
            return productType;
        }
    }
}
