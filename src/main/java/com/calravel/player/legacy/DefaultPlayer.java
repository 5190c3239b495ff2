/*
 * Provides a base player that stores the user agent, one optional PlayerListener and a
 * play-when-ready flag. Subclasses call the protected fire methods, and each one forwards to the
 * listener only when a listener is set. Several interface methods are empty here for subclasses to
 * override. The nested UrlChecker resolves a URL through Playlists in the background and hands the
 * resolved address back to the player's setMediaSource, guarding against resolving the same URL
 * twice.
 */
package com.calravel.player.legacy;

import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.Nullable;

import com.solvevia.lang.LangUtils;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.calravel.player.icy.IcyReader;

import java.util.List;

import static com.calravel.player.legacy.AudioServiceStatus.PAUSED;
import static com.calravel.player.legacy.AudioServiceStatus.START_PLAYING;
import static com.calravel.player.legacy.AudioServiceStatus.STOPPED;
import static java.util.Objects.nonNull;

public abstract class DefaultPlayer implements AbstractStreamPlayer {

    private static final String TAG = DefaultPlayer.class.getSimpleName();
    private boolean mPlayWhenReady;
    @Nullable
    private PlayerListener mAudioServiceListener;
    @Nullable
    private String mUserAgent;

    @Override
    public void initialize(boolean showLogs, boolean clearBufferOnTimeout) {

    }

    @Override
    public void prev() {

    }

    @Override
    public void next() {

    }

    @Override
    public void setUserAgent(@Nullable String userAgent) {
        mUserAgent = userAgent;
    }

    @Nullable
    @Override
    public String getUserAgent() {
        return mUserAgent;
    }

    @Override
    public void setAudioServiceListener(@Nullable PlayerListener audioServiceListener) {
        mAudioServiceListener = audioServiceListener;
    }

    @Override
    public void setIcyMetaDataListener(@Nullable IcyReader.OnMetadataListener listener) {
    }

    @Override
    public void setDataTransferListener(@Nullable OnLowPlayingSpeedListener listener) {

    }

    protected void fireOnStart() {
        if (nonNull(mAudioServiceListener)) mAudioServiceListener.onStart();
    }

    protected void fireOnBufferingUpdate(int percent) {
        if (nonNull(mAudioServiceListener)) mAudioServiceListener.onBufferingUpdate(percent);
    }

    protected void fireOnPlay() {
        // Both a fresh play and a resume report START_PLAYING, so the chunk value is what sets
        // them apart: 0 here and 1 in fireOnResume.
        if (nonNull(mAudioServiceListener)) mAudioServiceListener.onStatusUpdated(START_PLAYING, 0);
    }

    protected void fireOnPause() {
        if (nonNull(mAudioServiceListener)) mAudioServiceListener.onStatusUpdated(PAUSED, 0);
    }

    protected void fireOnResume() {
        if (nonNull(mAudioServiceListener)) mAudioServiceListener.onStatusUpdated(START_PLAYING, 1);
    }

    protected void fireOnStop() {
        if (nonNull(mAudioServiceListener)) mAudioServiceListener.onStatusUpdated(STOPPED, 0);
    }

    protected void fireOnCompletion() {
        if (nonNull(mAudioServiceListener)) mAudioServiceListener.onCompletion();
    }

    protected void fireOnError(@Nullable Object error) {
        if (nonNull(mAudioServiceListener)) mAudioServiceListener.onError(error);
    }

    /**
     * Empty hook, called by OnDemandExoPlayer when loading starts; subclasses may override it.
     */
    protected void fireOnPrepared() { }

    protected void setPlayWhenReady(boolean playWhenReady) {
        mPlayWhenReady = playWhenReady;
    }

    protected boolean isPlayWhenReady() {
        return mPlayWhenReady;
    }

    /**
     * Acts as the callback for the lookup it starts itself, so the result comes back through
     * onTrackInfoFetched.
     */
    public static class UrlChecker implements Playlists.OnTrackInfoListener {
        private final AbstractStreamPlayer mPlayer;
        @Nullable
        private AsyncTask mTask;
        private String mLastCheckedUrl;
        @Nullable
        private String mLastFoundUrl;
        private boolean mStarted = false;

        public UrlChecker(AbstractStreamPlayer player) {
            mPlayer = player;
        }

        @Override
        public void onTrackInfoFetched(@Nullable List<Playlists.TrackInfo> tracks, String source) {
            Log.v(TAG, "onTrackInfoFetched() called with: tracks = [" + tracks + "], url = [" + source + "]");
            if (LangUtils.isNotEmpty(tracks)) source = tracks.get(0).getUrl().toString();
            mLastFoundUrl = source;
            mStarted = false;
            mPlayer.setMediaSource(source);
        }

        /**
         * A true result means a lookup was just started or is still running for this URL, so the
         * caller should wait. For example, checkUrl("a") starts a lookup and returns true, and a
         * repeat call with "a" returns mStarted, still true. If the callback then delivers "b",
         * checkUrl("b") returns false and "b" can be played directly.
         */
        public boolean checkUrl(String url) {
            if (Objects.equal(mLastCheckedUrl, url)) return mStarted;
            if (Objects.equal(mLastFoundUrl, url)) return false;
            mLastCheckedUrl = url;
            mLastFoundUrl = null;
            mStarted = true;
            // Spaces become %20 before the lookup, and a null URL is sent as an empty string; the
            // task is kept so cancel can stop it.
            mTask = Playlists.getTracksFromPlaylistAsync(Strings.nullToEmpty(url).replaceAll(" ", "%20"), this);
            return true;
        }

        public boolean isStarted() {
            return mStarted;
        }

        /**
         * Clears mStarted so isStarted reports false, and so does a repeat checkUrl of the same
         * URL. It then cancels the task, allowing interruption, when one was started.
         */
        public void cancel() {
            mStarted = false;
            if (nonNull(mTask)) mTask.cancel(true);
        }
    }
}
