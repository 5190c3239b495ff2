/*
 * Plays either a live station stream or on-demand segments through one shared SbtPlayer, and keeps
 * a single mode flag that chooses which path play() takes. Callers pick content with setLiveData
 * or setSegments and playOnDemand, then drive playback; completion of a segment advances through
 * the stored segment list. Registered callbacks hear about mode switches and prerolls, while a
 * main-thread scanner polls the player's timeline once per second for registered listeners. Phone
 * calls, a close-application broadcast, Bluetooth connections and task removal all feed into the
 * same pause, resume and stop calls.
 */
package com.calravel.pra.player.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.Nullable;

import com.solvevia.android.app.Ctx;
import com.solvevia.lang.LangUtils;
import com.annimon.stream.Optional;
import com.flurry.android.FlurryAgent;
import com.google.common.base.Objects;
import com.calravel.App;
import com.calravel.app.BaseService;
import com.calravel.component.OnSegmentChangedListener;
import com.calravel.component.PlayerControl;
import com.calravel.component.UnderwritingManager;
import com.calravel.fragments.MenuFragment;
import com.calravel.model.rbm.data.Codec;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.Station;
import com.calravel.model.rbm.data.Stream;
import com.calravel.model.rbm.data.Underwriting;
import com.calravel.player.SbtPlayer;
import com.calravel.player.icy.IcyReader;
import com.calravel.player.legacy.AbstractStreamPlayer;
import com.calravel.player.legacy.AudioServiceStatus;
import com.calravel.player.legacy.OnLowPlayingSpeedListener;
import com.calravel.player.legacy.PlayerListener;
import com.calravel.pra.nowplaying.service.SongInfo;
import com.calravel.pra.player.preroll.PrerollHandler;
import com.calravel.utils.LogUtils;
import com.calravel.utils.PlaylistDatasource;
import com.calravel.rbm.impl.TimeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AudioService extends BaseService implements IAudioService, PlayerListener, IcyAdWizzListener.OnAdWizzFoundListener {
    
    private static final String TAG = "AudioService";

    /**
     * Polls position, duration and buffer duration on the main looper and reports only values that
     * changed since the last poll. Because the cached values start at zero, a first poll that
     * reads all zeros notifies no one.
     */
    final class TimelineScanner implements Runnable {

        /**
         * Read and changed directly by register/unregisterOnTimelineChangeListener, which then
         * call ensureWorkingState.
         */
        public final Collection<OnTimelineChangeListener> listeners = new ArrayList<>();
        private final Handler mUi = new Handler(Looper.getMainLooper());
        private final long mRefreshInterval = TimeUtils.seconds(1);

        /**
         * Guards start and stop so repeated calls never post a second copy of this runnable.
         */
        private boolean mStarted;
        private int mPosition;
        private int mDuration;
        private int mAvailablePos;

        @Override
        public void run() {
            int position = getPosition();
            int duration = getDuration();
            int availablePos = getBufferDuration();

            boolean posChanged = position != mPosition;
            boolean durationChanged = duration != mDuration;
            boolean availablePosChanged = availablePos != mAvailablePos;

            if (posChanged) {
                mPosition = position;
            }
            if (durationChanged) {
                mDuration = duration;
            }
            if (availablePosChanged) {
                mAvailablePos = availablePos;
            }

            if (posChanged || durationChanged || availablePosChanged) {
                for (OnTimelineChangeListener listener : listeners) {
                    listener.onTimelineChange(
                            position,
                            posChanged,
                            duration,
                            durationChanged,
                            availablePos,
                            availablePosChanged
                    );
                }
            }
            // Each run posts the next one, so polling continues until stop() removes the pending
            // callback.
            scheduleNextRun();
        }

        public void stop() {
            if (!mStarted) {
                return;
            }

            mStarted = false;
            mUi.removeCallbacks(this);
        }

        public void start() {
            if (mStarted) {
                return;
            }

            mStarted = true;
            scheduleNextRun();
        }

        private void scheduleNextRun() {
            mUi.postDelayed(this, mRefreshInterval);
        }

        /**
         * Runs the poll loop only while at least one listener exists.
         */
        public void ensureWorkingState() {
            if (listeners.isEmpty()) {
                stop();
            } else {
                start();
            }

        }
    }

    class CloseApplicationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // stop() may throw ClassCastException here; it is logged and ignored so stopSelf()
            // still runs.
            try {
                stop();
            } catch (ClassCastException e) {
                Log.w(TAG, "Ignored exception during app close", e);
            }
            stopSelf();
        }
    }

    class BluetoothConnReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isPlaying()) {
                // Refreshes the notification on Bluetooth connect, but only while audio is
                // playing, by calling update with all-null arguments.
                App.ctx().notification().update(null, null, null, null);
            }
        }
    }

    class CallStateListener extends PhoneStateListener {
        /**
         * True only when this listener paused playback for a call, so going idle never resumes
         * audio the user paused themselves.
         */
        private boolean mCallPause;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (mCallPause) {
                        mCallPause = false;
                        // On-demand uses the service's resume() and pause(), which also record
                        // session metrics; live calls the player directly and skips those metrics
                        // calls.
                        if (isOnDemandMode()) {
                            resume();
                        } else {
                            mPlayer.resume();
                        }
                    }
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    if (isPlaying()) {
                        if (isOnDemandMode()) {
                            pause();
                        } else {
                            mPlayer.pause();
                        }
                        mCallPause = true;
                    }
                    break;

                // Other states are logged and leave the pause flag unchanged.
                default:
                    Log.i(TAG, "Unexpected call state:" + state);
                    return;
            }
        }
    }

    class LiveSpeedListener implements OnLowPlayingSpeedListener {
        @Override
        public void onLowPlayingSpeed() {
            LogUtils.i(TAG, "onLowPlayingSpeed");
            Stream current = mStream;
            int currentBitrate = current.getBitrate();
            Stream newStream = null;
            // Pick the highest-bitrate MP3 stream below the current bitrate
            for (Stream stream : mStation.getStreams()) {
                if (stream.getBitrate() < currentBitrate) {
                    if (Codec.MP3 == stream.getCodec()) {
                        if (newStream == null || newStream.getBitrate() < stream.getBitrate()) {
                            newStream = stream;
                        }
                    }
                }
            }

            if (newStream != null) {
                mStream = newStream;
                initializeLivePlayer(mPlayer, mStation, newStream);
                mPlayer.play();
            }
        }
    }

    /**
     * Ordered playlist that onCompletion walks to find the segment after the current one.
     */
    private final List<Segment> mSegments = new ArrayList<>();
    private final SbtPlayer mPlayer = new SbtPlayer();
    private final OnLowPlayingSpeedListener mLiveSpeedListener = new LiveSpeedListener();
    /**
     * Fan-out of player events; the service adds itself in onCreate so its own PlayerListener
     * methods receive events too.
     */
    private final PlayerListener.Composite mAudioServiceListener = new PlayerListener.Composite();
    private final TimelineScanner mTimelineScanner = new TimelineScanner();
    private final IAudioService.Callback.Composite mCallbacks = new Callback.Composite();
    private final BroadcastReceiver mCloseApplicationReceiver = new CloseApplicationReceiver();
    private final BroadcastReceiver mBluetoothConnReceiver = new BluetoothConnReceiver();
    private final PhoneStateListener mCallStateListener = new CallStateListener();
    private final PrerollHandler mPreroll = new PrerollHandler();
    private final IcyReader.OnMetadataListener.Composite icyMetedataListeners = new IcyReader.OnMetadataListener.Composite();

    @Nullable
    private Station mStation;
    /**
     * Set only when playLive starts a stream and cleared by stop(); stop() compares it with
     * mStation by reference.
     */
    @Nullable
    private Station mCurrentlyPlayingStation;
    @Nullable
    private Stream mStream;
    @Nullable
    private Segment mSegment;
    @Nullable
    private OnSegmentChangedListener mOnSegmentChangedListener;
    /**
     * True while on-demand content is selected; play() and isLiveMode() branch on it.
     */
    private boolean mOnDemandMode;
    /**
     * URL last handed to the player; playLive and setLiveData compare it with the stream URL to
     * decide whether to restart, and it is set to null when a preroll holds back the stream.
     */
    @Nullable
    private String mMediaUri;
    
    @Override
    public void onCreate() {
        super.onCreate();

        mAudioServiceListener.add(this);
        // Routes player events through the composite so other components added via
        // addPlayerListener receive them alongside this service.
        mPlayer.setAudioServiceListener(mAudioServiceListener);
        mPlayer.setDataTransferListener(mLiveSpeedListener);
        mPlayer.setUserAgent(App.getUserAgent());
        ((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).listen(mCallStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        registerReceiver(mCloseApplicationReceiver, new IntentFilter("close-application-event"));
        registerReceiver(mBluetoothConnReceiver, new IntentFilter("android.bluetooth.device.action.ACL_CONNECTED"));
        App.ctx().nowPlaying().onAudioServiceCreated(this);
        if (App.ctx().config().isStreamMetadataAdWizz()) {
            icyMetedataListeners.add(new IcyAdWizzListener(this));
        }
    }

    /**
     * Undoes the receiver, phone-listener and self-listener registrations made in onCreate.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(mBluetoothConnReceiver);
        unregisterReceiver(mCloseApplicationReceiver);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mCallStateListener, PhoneStateListener.LISTEN_NONE);
        mAudioServiceListener.remove(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: the system does not recreate the service after killing it unless new
        // start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stop();
        App.ctx().notification().cancel();
        stopSelf();
        App.close();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void setLiveData(@Nullable Station station, boolean continuePlay) {
        // A started service given a station that cannot be shown, without continuePlay, only
        // records the station and leaves current playback untouched.
        if (station != null && !PlayerControl.isStationCanBeShown(station) && this.isStarted() && !continuePlay) {
            mStation = station;
            return;
        }

        // True when the new station equals the previous non-null one, i.e. the station is
        // unchanged.
        boolean switchStation = mStation != null && Objects.equal(mStation, station);
        mStation = station;

        mStream = station == null ? null : station.getDefaultStream();

        boolean wasOnDemand = mOnDemandMode;
        // continuePlay forces live mode; otherwise the current mode is kept. Example: on-demand
        // playing and setLiveData(s, true) gives wasOnDemand=true, playStation=false, so the
        // callback fires and play() goes to playLive.
        boolean playStation = !continuePlay && mOnDemandMode;
        mOnDemandMode = playStation;

        // Reached when leaving on-demand mode, or when staying live with a different station; in
        // both cases the resulting mode is live.
        if (wasOnDemand != playStation || !switchStation && !playStation) {
            mCallbacks.onSwitchToLive(station);

            if (isPlaying()) {
                play();
            } else {
                String mediaUrl = mStream != null ? mStream.getUrl() : null;
                boolean urlChanged = !Objects.equal(mMediaUri, mediaUrl);
                // When idle, a changed URL only stops the player so the next play() loads the new
                // stream.
                if (urlChanged) {
                    stop();
                }
            }
        }
    }

    @Override
    public synchronized void playOnDemand(@Nullable Segment segment) {
        Log.d(TAG, "playOnDemand() called");

        boolean differentMedia = false;
        if (segment != null) {
            differentMedia = !Objects.equal(mSegment, segment);
            mSegment = segment;
        }

        if (mSegment == null) {
            Log.i(TAG, "Nothing to play");
            return;
        }

        String url = mSegment.getAudioUrl();

        if (LangUtils.isEmpty(url)) {
            Log.i(TAG, "Nothing to play");
            return;
        }

        // Avoids restarting the same on-demand media that is already started, e.g. a repeated
        // play() call.
        if (mOnDemandMode && isStarted() && !differentMedia) {
            Log.i(TAG, "Seems like we already started onDemand media");
            return;
        }
        
        // Stops any live or on-demand playback and releases the preroll before loading the new
        // URL.
        stop();
        mPreroll.release();

        if (!mOnDemandMode || differentMedia) {
            mCallbacks.onSwitchToOnDemand(mSegment);
        }
        mOnDemandMode = true;
        mMediaUri = url;
        mPlayer.initialize(false, false);
        mPlayer.setMediaSource(mMediaUri);
        // Segment length is multiplied by 1000, e.g. 90 becomes 90000, before it is passed as
        // duration to the remote media info.
        SbtPlayer.sRemote.info.duration(mSegment.getOriginalLength() * 1000L).title(mSegment.getTitle()).subtitle(mSegment.formatAuthors()).imageUrl(mSegment.getImageUrl());
        mPlayer.play();
        App.ctx().metrics().sessions().playOnDemand(this, mSegment);
    }

    @Override
    public void playLive() {
        Log.d(TAG, "playLive() called.");

        if (mStation == null || mStream == null) {
            Log.i(TAG, "Nothing to play");
            return;
        }

        // An audio or video preroll has to play before the live content.
        if (ensureAdvertisementUseAudio()) {
            // Clearing mMediaUri makes the URL comparison below fail on the next playLive, so the
            // stream is reinitialized after the preroll.
            stop();
            mMediaUri = null;
            mCallbacks.onPrerollStarted();
            return;
        }

        // The preroll is either not needed or already played — release the player.
        mPreroll.release();

        if (mOnDemandMode) {
            mCallbacks.onSwitchToLive(mStation);
        }

        mOnDemandMode = false;
        // Restarts when nothing is playing or started, or when the selected stream URL differs
        // from the loaded one; otherwise the running stream is kept and only the metrics session
        // is restarted. Both checks also count preroll audio.
        if (!isPlaying() && !isStarted() || !Objects.equal(mMediaUri, mStream.getUrl())) {
            stop();
            mMediaUri = mStream.getUrl();
            initializeLivePlayer(mPlayer, mStation, mStream);
            // Remote media info gets duration 0 for live, and the logo comes from
            // logoForChromecast.
            SbtPlayer.sRemote.info.title(mStation.getName()).duration(0L).subtitle(App.ctx().nowPlaying().programName.getValue()).imageUrl(logoForChromecast());
            mCurrentlyPlayingStation = mStation;
            mPlayer.play();
            App.ctx().metrics().sessions().playLive(this, mStream.getId());
            // Stations with a playlist show the currently playing song in the notification
            if (LangUtils.isNotEmpty(PlaylistDatasource.getPlaylist(mStation.getId()))) {
                String songTitle;
                String artist;
                String albumUrl;

                Optional<SongInfo> playingSong = App.ctx().nowPlaying().getPlayingSong();

                songTitle = playingSong.isPresent() ? playingSong.get().trackName : "";
                artist = playingSong.isPresent() ? playingSong.get().conductor : "";
                albumUrl = playingSong.isPresent() ? playingSong.get().thumbnailUrl : "";

                App.ctx().notification().update(songTitle, artist, albumUrl, true);
            } else {
                String title = mStation.getName();

                 String programName = App.ctx().nowPlaying().programName.getValue();
                 // Falls back to an empty subtitle when no program name is known.
                 String subtitle = LangUtils.check(programName, "");

                App.ctx().notification().update(title, subtitle, "", true);
            }
        } else {
            App.ctx().metrics().sessions().stop(this);
            App.ctx().metrics().sessions().playLive(this, mStream.getId());
        }
    }

    @Override
    public void play() {
        if (mOnDemandMode) {
            // null makes playOnDemand replay the stored segment.
            playOnDemand(null);
        } else {
            playLive();
        }
    }

    @Override
    public void pause() {
        Log.d(TAG, "pause() called");

        mPlayer.pause();
        App.ctx().metrics().sessions().pause(this);
    }

    @Override
    public void resume() {
        Log.d(TAG, "resume() called");

        mPlayer.resume();
        App.ctx().metrics().sessions().resume(this);
    }

    @Override
    public synchronized void stop() {
        Log.v(TAG, "stop() called");

        // Must be computed before mCurrentlyPlayingStation is cleared; in live mode it is true
        // whenever the selected station is not the one last started, including when nothing was
        // started.
        final boolean switchToLive = isLiveMode() && mCurrentlyPlayingStation != mStation;
        mCurrentlyPlayingStation = null;
        mPlayer.stop();

        if (switchToLive) {
            mCallbacks.onSwitchToLive(mStation);
        }

        // Runs on every stop, whatever the mode.
        MenuFragment.updateNowPlayingNone();
        App.ctx().metrics().sessions().stop(this);
    }

    @Override
    public synchronized void seekTo(int pos) {
        LogUtils.d(TAG, "seek to: " + pos);

        if (mPlayer != null) {
            mPlayer.seekTo(pos);
        }
        if (isLiveMode()) {
            FlurryAgent.logEvent("StreamRewind");
        }
    }

    @Override
    public synchronized void seekRelative(int offset) {
        LogUtils.d(TAG, "seek relative: " + offset);

        // Offset is added to the current position, e.g. 30000 + (-15000) seeks to 15000.
        seekTo(getPosition() + offset);
    }

    @Override
    public boolean isStarted() {
        // Preroll audio counts as started and as playing, so callers see the service busy while an
        // audio preroll runs.
        return mPlayer.isStarted() || mPreroll.isAudioPlaying();
    }

    @Override
    public  boolean isPlaying() {
        return mPlayer.isPlaying() || mPreroll.isAudioPlaying();
    }

    @Override
    public boolean isPaused() {
        return isStarted() && !isPlaying();
    }

    @Override
    public int getPosition() {
        return mPlayer.getPosition();
    }

    @Override
    public int getDuration() {
        return mPlayer.getDuration();
    }

    @Override
    public long getTimeToLive() {
        // On-demand callers must check the mode first, since this throws IllegalStateException.
        if (isOnDemandMode()) {
            throw new IllegalStateException("On Demand doesn't have live edge");
        }
        // Negative values from the player are clamped to 0.
        return Math.max(0, mPlayer.getTimeToLive());
    }

    @Override
    public void addPlayerListener(PlayerListener listener) {
        mAudioServiceListener.add(listener);
    }

    @Override
    public void removePlayerListener(PlayerListener listener) {
        mAudioServiceListener.remove(listener);
    }

    @Override
    public void registerOnTimelineChangeListener(OnTimelineChangeListener listener) {
        Collection<OnTimelineChangeListener> list = mTimelineScanner.listeners;
        // Skips duplicates so a listener is never called twice per change.
        if (!list.contains(listener)) {
            list.add(listener);
        }
        mTimelineScanner.ensureWorkingState();
    }

    @Override
    public void unregisterOnTimelineChangeListener(OnTimelineChangeListener listener) {
        mTimelineScanner.listeners.remove(listener);
        mTimelineScanner.ensureWorkingState();
    }

    @Override
    public void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    @Override
    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    @Nullable
    @Override
    public Station getStation() {
        return mStation;
    }

    @Nullable
    public Station getCurrentlyPlayingStation() {
        return mCurrentlyPlayingStation;
    }

    @Override
    @Nullable
    public Stream getStream() {
        return mStream;
    }

    @Nullable
    @Override
    public Segment getSegment() {
        return mSegment;
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onStatusUpdated(AudioServiceStatus status, long playPosition) {
        Log.d(TAG, "onStatusUpdated: " + status + "; " + playPosition + "ms");
    }

    @Override
    public void onCompletion() {
        LogUtils.v(TAG, "onCompletion() called");
        // Example with three segments: at index 1, segment 2 plays next; at index 2, or when the
        // current segment is not in the list (index -1), playback stops.
        int index = mSegments.indexOf(mSegment);
        int segmentCount = mSegments.size();

        boolean hasSegments = segmentCount > 1;
        boolean segmentFound = index >= 0 && index < segmentCount - 1;
        if (hasSegments && segmentFound) {
            Segment nextSegment = mSegments.get(index + 1);
            // Copied into a local so the null check and the call use the same reference.
            OnSegmentChangedListener onSegmentChangedListener = mOnSegmentChangedListener;
            if (onSegmentChangedListener != null) {
                onSegmentChangedListener.onSegmentChanged(nextSegment);
            }
            playOnDemand(nextSegment);
        } else {
            stop();
        }
    }

    @Override
    public void onError(Object error) {
    }

    @Override
    public void onAdWizzFound(int duration, String text) {
        // Stores an underwriting built from the ICY ad data for the current station, and shows it
        // immediately as a preroll when the station needs a replay.
        Underwriting underwriting = UnderwritingManager.createAdWizzUnderwriting(duration, text, mStation, Ctx.res());
        App.ctx().getUnderwritingManager().setAdwizzUnderwriting(mStation, underwriting);
        if (UnderwritingManager.isNeedToReplayUnderwriting(mStation)) {
            mPreroll.showPreroll(mStation, underwriting);
        }
    }

    /**
     * Returns false when there is no next preroll underwriting or the station needs no replay;
     * otherwise shows any audio, video or full visual preroll.
     */
    private boolean ensureAdvertisementUseAudio() {
        LangUtils.assertion(mStation != null, "Station can't be null at this moment");
        final Underwriting underwriting = UnderwritingManager.getNextPrerollUnderwriting(mStation);
        if (underwriting == null || !UnderwritingManager.isNeedToReplayUnderwriting(mStation)) {
            return false;
        }

        boolean playAudio = underwriting.hasAudioPreroll();
        boolean playVideo = underwriting.hasVideoPreroll();
        boolean playImage = underwriting.hasFullVisualAd();

        if (playAudio || playImage || playVideo) {
            mPreroll.showPreroll(mStation, underwriting);
        }

        // Audio and video prerolls hold back the live stream; a visual-only ad does not.
        return playAudio || playVideo;
    }

    @Override
    public void setOnSegmentChangeListener(@Nullable OnSegmentChangedListener onSegmentChangedListener) {
        this.mOnSegmentChangedListener = onSegmentChangedListener;
    }

    @Override
    public void setSegments(@Nullable Collection<Segment> segments) {
        mSegments.clear();
        if (segments != null) {
            mSegments.addAll(segments);
        }
    }

    @Override
    public boolean isLiveMode() {
        return !mOnDemandMode;
    }

    /**
     * Player-reported buffered amount, passed to timeline listeners as the available position.
     */
    public int getBufferDuration() {
        return mPlayer.getBufferDuration();
    }

    private void initializeLivePlayer(AbstractStreamPlayer player, Station station, Stream stream) {
        String url = getStreamUrl(stream);
        // Live uses true for the first initialize flag, while playOnDemand passes false; the
        // second flag is set only for AAC streams.
        player.initialize(true, stream.getCodec() == Codec.AAC);
        player.setIcyMetaDataListener(icyMetedataListeners);
        player.setMediaSource(url);
    }

    /**
     * The ads ID parameter is appended after "?", e.g. stream URL U with parameter P becomes U?P;
     * without a parameter the URL is returned unchanged.
     */
    private String getStreamUrl(Stream stream) {
        String result = stream.getUrl();
        String param = App.ctx().model().getTritonAdsIdUrlParam();
        if (param != null) {
            result += "?" + param;
        }
        return result;
    }

    /**
     * Returns the first non-empty of the station's cast logo, the primary station's cast logo and
     * its full large logo, or "" when all are empty.
     */
    private String logoForChromecast() {
      return   com.annimon.stream.Stream.of(
                mStation.getLogoChromecastUrl(),
                App.ctx().model().getPrimaryStation().getLogoChromecastUrl(),
                App.ctx().model().getPrimaryStation().getFullLargeLogoUrl()
        ).filter(LangUtils::isNotEmpty).findFirst().orElse("");

    }

    @Override
    public void addIcyMetadataListener(IcyReader.OnMetadataListener listener) {
        icyMetedataListeners.add(listener);
    }

    @Override
    public void removeIcyMetadataListener(IcyReader.OnMetadataListener listener) {
        icyMetedataListeners.remove(listener);
    }
}
