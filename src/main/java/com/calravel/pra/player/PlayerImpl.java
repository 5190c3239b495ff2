/*
 * Plays live station streams and on-demand segments through one Player facade, sending every
 * transport call to a local player or, while a cast session is connected, to the remote one.
 * setLiveData, playOnDemand and playVideo choose the mode and content, and play() then dispatches
 * on the stored mode. Live playback queues an optional preroll item ahead of the stream. On-demand
 * playback builds a playlist whose item order matches mSegments. Player events reach the composite
 * mCallbacks, which feeds the internal listeners (now-playing, Triton session, PBS ad analytics)
 * and any external callbacks, while TimelineScanner polls the playback position for timeline
 * listeners.
 */
package com.calravel.pra.player;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;

import com.annimon.stream.Optional;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.func.Function;
import com.calravel.commons.funx.Funx;
import com.calravel.commons.lang.LangUtils;
import com.calravel.component.OnSegmentChangedListener;
import com.calravel.component.UnderwritingManager;
import com.calravel.fragments.MenuFragment;
import com.calravel.messaging.GoogleServices;
import com.calravel.player.SbtMediaInfo;
import com.calravel.player.SbtMediaItem;
import com.calravel.player.SbtMediaSource;
import com.calravel.player.SbtMediaSources;
import com.calravel.player.SbtPlayer;
import com.calravel.player.SbtPlayerException;
import com.calravel.player.SbtPlayers;
import com.calravel.player.local.SbtPlayerLocal;
import com.calravel.player.remote.SbtPlayerRemoteContext;
import com.calravel.player.stream.icy.IcyReader;
import com.calravel.player.util.MediaType;
import com.calravel.pma.ForegroundService;
import com.calravel.pma.StationService;
import com.calravel.pma._refactoring.Dependencies;
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource;
import com.calravel.pma.feature.nowplaying.model.NowPlayingService;
import com.calravel.pma.feature.nowplaying.service.SongInfo;
import com.calravel.pma.feature.pbs.mm.presenters.Util;
import com.calravel.pma.triton.Triton;
import com.calravel.pma.triton.app.TritonHelper;
import com.calravel.pra.metrics.google.UnderwritingOpParams;
import com.calravel.pra.player.preroll.PrerollActivity;
import com.calravel.pra.player.preroll.PrerollHandler;
import com.calravel.pra.player.service.AudioFocusHelper;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.Stream;
import com.calravel.rbm.data.Underwriting;
import com.calravel.rbm.impl.TimeUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Holds the mode state (live or on demand, selected station, stream and segment) and also receives
 * AdWizz markers that IcyAdWizzListener finds in ICY stream metadata.
 */
class PlayerImpl implements Player, IcyAdWizzListener.OnAdWizzFoundListener {

    private static final String TAG = "PlayerImpl";

    /**
     * Segments of the current on-demand playlist, in the same order as onDemandPlaylist items.
     * CommonPurposeListener maps an item index back to a segment by position, so setSegments and
     * playOnDemand rebuild both together.
     */
    private final List<Segment> mSegments = new ArrayList<>();

    /**
     * Media source built from the segments. It is kept while live plays, so a later playOnDemand
     * for a segment already in it can seek to that item instead of rebuilding.
     */
    private SbtMediaSource onDemandPlaylist;

    private final SbtPlayerLocal playerLocal = SbtPlayers.create();

    /**
     * Cast context. While it has a connected player, getPlayerLocalOrRemote returns that player
     * instead of playerLocal.
     */
    private final SbtPlayerRemoteContext playerRemoteContext = SbtPlayers.castOrEmpty();

    private final TimelineScanner mTimelineScanner = new TimelineScanner();

    /**
     * Sends each callback to all registered Callbacks. It is also attached as the listener of the
     * local player and of each remote player on connect, so raw player events reach the internal
     * listeners.
     */
    private final Player.Callback.Composite mCallbacks = new Player.Callback.Composite();
    private final BroadcastReceiver mCloseApplicationReceiver = new CloseApplicationReceiver();
    private final BroadcastReceiver mBluetoothConnReceiver = new BluetoothConnReceiver();
    private final PhoneStateListener mCallStateListener = new CallStateListener();

    private final PrerollHandler mPreroll = new PrerollHandler();

    /**
     * One shared composite is handed to the local player in the constructor, so listeners added
     * later through addIcyMetadataListener still receive metadata.
     */
    private final IcyReader.OnMetadataListener.Composite icyMetadataListeners = new IcyReader.OnMetadataListener.Composite();

    /**
     * Station ids marked by setStationAudioStarted; ids never marked read as false.
     */
    private final SparseBooleanArray alreadyStartedStations = new SparseBooleanArray();
    /**
     * URL last handed to the player: the stream URL in live mode, the segment URL on demand. It is
     * compared with the current stream URL to skip redundant restarts.
     */
    private String mMediaUri;
    /**
     * True while on demand is the active mode; isLiveMode returns its negation.
     */
    private boolean mOnDemandMode;
    private com.calravel.component.OnSegmentChangedListener mOnSegmentChangedListener;
    /**
     * Segment chosen for on-demand playback. It is kept when playOnDemand gets null, so play() can
     * restart it.
     */
    private Segment mSegment;
    /**
     * Station chosen by setLiveData. It can differ from mCurrentlyPlayingStation when a station is
     * selected but not yet played.
     */
    private Station mStation;

    /** {@link Stream} instance to be used for live mode. */
    private Stream mStream;

    /** Station currently being played in live mode or null. */
    private Station mCurrentlyPlayingStation;

    /**
     * Applied to live stream URLs at prepare time. It is Triton's URL preparer when Triton exists,
     * otherwise identity.
     */
    private final Function<Uri, Uri> additionalUrlPreparator;
    private AudioFocusHelper afHelper = new AudioFocusHelper(App.ctx());
    /**
     * Request id returned by the now-playing live data service and passed back on the next switch
     * or stop; -1 before any request.
     */
    private int npSrvReqId = -1;

    /**
     * Wires everything once: CommonPurposeListener is added as the first callback, the composite
     * goes to the local player, receivers are registered for the local close-application event and
     * Bluetooth ACL connects, and the cast connect and disconnect hooks are set.
     */
    PlayerImpl(Application ctx) {
        addCallback(new CommonPurposeListener());
        playerLocal.addPlayerListener(mCallbacks);
        playerLocal.setIcyMetaDataListener(icyMetadataListeners);
        App.ctx().registerLocalReceiver(mCloseApplicationReceiver, new IntentFilter("close-application-event"));
        ctx.registerReceiver(mBluetoothConnReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
        App.ctx().nowPlaying().onAudioServiceCreated(this);


        // AdWizz detection in ICY metadata is switched on only by a boolean resource.
        if (Res.bool(R.bool.streamMetadataAdWizz)) {
            IcyAdWizzListener adWizzListener = new IcyAdWizzListener(this);
            icyMetadataListeners.add(adWizzListener);
        }

        playerRemoteContext.setOnConnected(this::onRemoteConnected);
        playerRemoteContext.setOnDisconnected(this::onRemoteDisconnected);

        Optional<Triton> triton = App.ctx().model().getTriton();
        triton
                .flatMap(Triton::sessionManager)
                .ifPresent(tritonSessionManager -> {
                    // On each Triton session update, a preroll is shown and its impression sent
                    // only if a station is selected, an underwriting can be built from the
                    // profiles, and the app is in the foreground.
                    tritonSessionManager.setSessionListener((trackProfile, sessionProfile) -> {
                        if (mStation == null) {
                            return;
                        }

                        Optional<Underwriting> underwriting = TritonHelper.createUnderwriting(trackProfile, sessionProfile, mStation);
                        if (underwriting.isPresent() && App.ctx().isForeground()) {
                            mPreroll.showPreroll(mStation, underwriting.get());
                            PrerollHandler.sendImpressionEvent(underwriting.get(), mStation);
                        }
                    });
                    addCallback(new TritonCallback(tritonSessionManager));
                });

        // Method reference to Triton's prepareLiveStreamUrl when Triton is present, identity
        // otherwise, so live items always get a prepare hook.
        additionalUrlPreparator = triton
            .<Function<Uri, Uri>>map(tritonInstance -> tritonInstance::prepareLiveStreamUrl)
            .orElse(Function.identity());

        addCallback(new PbsAdsCallback());

    }




    /**
     * Selects a station for live mode and decides whether playback must change. If the station is
     * not playable, something is started and forceStart is false, only mStation is updated and
     * current playback continues. From on demand, only forceStart switches to live; from live, any
     * different station switches. Example: live on A, setLiveData(B, false) gives sameStation
     * false and switchToLive true, so a playing player restarts on B's default stream.
     */
    @Override public void setLiveData(Station stn, boolean forceStart) {
        if (stn != null && !StationService.isStationPlayable(stn) && isStarted() && !forceStart) {
            mStation = stn;
            return;
        }

        final boolean sameStation = mStation != null && Objects.equal(mStation, stn);
        mStation = stn;
        mStream = stn == null ? null : stn.getDefaultStream();

        boolean oldOnDemandMode = mOnDemandMode;
        // On-demand mode survives only without forceStart; forceStart always ends in live mode.
        mOnDemandMode = !forceStart && oldOnDemandMode;

        boolean switchToLive = oldOnDemandMode ? forceStart : !sameStation;
        if (switchToLive) {
            mCallbacks.onSwitchToLive(stn);

            // A playing player follows the new station at once, or stops if the station has no
            // stream. An idle or paused player is stopped only if it holds a URL other than the
            // new stream's, so a later resume cannot play the old station.
            if (isPlaying()) {
                if (mStream == null) {
                    stop();
                } else {
                    play();
                }
            } else {
                String streamUrl = mStream != null ? mStream.getUrl() : null;
                if (!Objects.equal(mMediaUri, streamUrl)) {
                    stop();
                }
            }
        }
    }

    /**
     * Wraps an already built media item in a synthetic Segment so the on-demand path can play it.
     * The duration in milliseconds becomes whole seconds, e.g. 125400 gives 125. The item is
     * stored on the segment, so createOnDemandMediaSourceItem reuses it instead of building a new
     * one.
     */
    @Override
    public void playVideo(SbtMediaItem video) {
        Segment segment = new Segment();
        segment.setVideoUrl(video.getOriginalUri().toString());
        SbtMediaInfo mi = video.getSbtMediaInfo();
        segment.setOriginalLength((int) (LangUtils.longValue(mi.duration()) / 1000));
        segment.setTitle(Strings.nullToEmpty(mi.title()));
        Uri imageUri = mi.imageUri();
        segment.setImageUrl(imageUri == null ? "" : imageUri.toString());
        segment.addAuthor(Strings.nullToEmpty(mi.subtitle()));
        segment.setSbtMediaItem(video);

        playOnDemand(segment, null, true);
    }

    /**
     * A null segment replays mSegment. Nothing happens if there is no URL, or if the same segment
     * is already started on demand. If the segment's URI is already in onDemandPlaylist, that
     * playlist is kept and the item index reused; otherwise it is replaced by a one-segment
     * playlist. It is synchronized together with stop and the seek methods.
     */
    @Override public synchronized void playOnDemand(Segment segment,
            String parentCollectionArt,
            boolean startPlayback) {
        Log.d(TAG, "playOnDemand() called");
        boolean isNewSegment = false;
        if (segment != null) {
            isNewSegment = !Objects.equal(mSegment, segment);
            mSegment = segment;
        }
        if (mSegment == null) {
            Log.i(TAG, "Nothing to play");
        } else {
            // The video URL wins over the audio URL; the result is null when neither is set.
            String uri = getOnDemandMediaUrl(mSegment);
            if (LangUtils.isEmpty(uri)) {
                Log.i(TAG, "Nothing to play");
            } else if (mOnDemandMode && isStarted() && !isNewSegment) {
                Log.i(TAG, "Seems like we already started onDemand media");
            } else {
                Uri originalUri = Uri.parse(getOnDemandMediaUrl(mSegment));

                int itemIndex = SbtMediaSources.getIndexByOriginalUri(onDemandPlaylist, originalUri);
                boolean shouldRecreatePlaylist = itemIndex == -1;
                if (shouldRecreatePlaylist) {
                    onDemandPlaylist = createPlaylist(Arrays.asList(mSegment), parentCollectionArt);
                    // mSegments is reset together with the playlist so item indices still map to
                    // segments.
                    mSegments.clear();
                    mSegments.add(mSegment);
                }
                int initialItemIndex = shouldRecreatePlaylist ? 0 : itemIndex;

                mMediaUri = uri;

                SbtPlayer player = getPlayerLocalOrRemote();
                // If the active player already holds this exact playlist on demand, it only seeks
                // to the item and avoids preparing again; otherwise it stops and prepares from
                // scratch.
                if (player.isStarted() && mOnDemandMode && equalsByOriginalUris(player.getMediaSource(), onDemandPlaylist)) {
                    Log.i(TAG, "Seems like we already started onDemand media");
                    player.seekToItem(initialItemIndex);
                } else {
                    // stop runs while mOnDemandMode still holds the previous mode, so its
                    // live-mode check sees the mode being left.
                    stop();

                    mOnDemandMode = true;
                    mCallbacks.onSwitchToOnDemand(mSegment);

                    player.prepare(onDemandPlaylist, initialItemIndex);

                }
                // Applied on both paths, so startPlayback false leaves the item prepared or
                // positioned but not playing.
                player.setPlayWhenReady(startPlayback);
                ensureServiceIsRunningForeground();
                afHelper.request();
            }
        }
    }

    /**
     * Updates the notification and the menu for a segment that just started. The artwork comes
     * from the media item's image URI, or null if it has none.
     */
    private void onStartPlayingSegment(Segment segment, SbtMediaItem sbtMediaItem) {
        String imageUrl = Optional.ofNullable(sbtMediaItem.getSbtMediaInfo().imageUri())
            .map(Uri::toString)
            .orElse(null);
        App.ctx().notification().update(segment.getTitle(), mediaMetadataSubtitle(segment), imageUrl, true);
        MenuFragment.updateNowPlayingOnDemand(segment);
    }

    /**
     * Starts live playback of mStream for the selected station. A call is ignored while the same
     * stream URL is already playing. Listeners get onSwitchToLive only when leaving on-demand mode
     * here.
     */
    @Override
    public void playLive() {
        Log.d(TAG, "playLive() called.");
        if (mStation != null && mStream != null) {
            if (mOnDemandMode) {
                mCallbacks.onSwitchToLive(mStation);
            }
            mOnDemandMode = false;

            if (isPlaying() && Objects.equal(mMediaUri, mStream.getUrl())) {
                // Ignoring playLive() while we already live
            } else {
                stop();

                // Two Optionals with empties filtered out: the source holds either the live item
                // alone or an ad item followed by the live item, so the ad plays first.
                SbtMediaSource mediaSource = SbtMediaSources.of(com.annimon.stream.Stream.of(ensureAdvertisementUseAudio()
                        .map(this::createAdMediaSourceItem), Optional.of(createLiveMediaSourceItem(mStation, mStream)))
                            .filter(Optional::isPresent)
                            .map(Optional::get)
                            .toList());

                getPlayerLocalOrRemote().prepare(mediaSource);
                getPlayerLocalOrRemote().setPlayWhenReady(true);
                ensureServiceIsRunningForeground();

                mMediaUri = mStream.getUrl();

                // The station is recorded as playing only after prepare; stop clears it again.
                mCurrentlyPlayingStation = mStation;
                // Stations with a playlist put the current song in the notification, with empty
                // strings if no song is known. Other stations show the station name and the
                // current program name or an empty string.
                if (LangUtils.isNotEmpty(PlaylistDatasource.getPlaylist(mCurrentlyPlayingStation.getId()))) {
                    App.ctx().nowPlaying();
                    Optional<SongInfo> songInfo = NowPlayingService.getPlayingSong();

                    String trackName = songInfo.isPresent() ? songInfo.get().trackName : "";
                    String artistName = songInfo.isPresent() ? songInfo.get().conductor : "";
                    String thumbnailUrl = songInfo.isPresent() ? songInfo.get().thumbnailUrl : "";

                    App.ctx().notification().update(trackName, artistName, thumbnailUrl, true);
                } else {
                    String stationName = mStation.getName();
                    String programName = LangUtils.check(App.ctx().nowPlaying().programName.getValue(), "");

                    App.ctx().notification().update(stationName, programName, "", true);
                }

                afHelper.request();

            }

        } else {
            Log.i(TAG, "Nothing to play");
        }
    }

    /**
     * Restarts whichever mode is active; on demand passes null so mSegment is reused.
     */
    @Override
    public void play() {
        if (mOnDemandMode) {
            playOnDemand(null, null, true);
        } else {
            playLive();
        }
    }

    /**
     * Pauses by clearing play-when-ready rather than stopping, so the item stays prepared. Audio
     * focus is released until resume requests it again.
     */
    @Override
    public void pause() {
        Log.d(TAG, "pause() called");
        getPlayerLocalOrRemote().setPlayWhenReady(false);
        afHelper.cancel();
    }

    @Override
    public void resume() {
        Log.d(TAG, "resume() called");
        getPlayerLocalOrRemote().setPlayWhenReady(true);
        afHelper.request();
    }

    /**
     * Stops the active player only if it is started and always clears mCurrentlyPlayingStation. In
     * live mode, when the selected station is not the one that was playing, listeners get
     * onSwitchToLive for the selected station. The mode and mSegment are left unchanged.
     */
    @Override
    public synchronized void stop() {
        Log.v(TAG, "stop() called");
        MenuFragment.updateNowPlayingNone();
        SbtPlayer player = getPlayerLocalOrRemote();
        if (player.isStarted()) {
            player.stop();
        }

        // Compared by reference, not with equals.
        boolean isSwitchToLiveEvent = isLiveMode() && mCurrentlyPlayingStation != mStation;
        if (isSwitchToLiveEvent) {
            mCallbacks.onSwitchToLive(mStation);
        }

        mCurrentlyPlayingStation = null;

        afHelper.cancel();
    }

    @Override public synchronized void seekTo(long posMs) {
        getPlayerLocalOrRemote().seekTo(posMs);
    }

    /**
     * Relative to the current position: position 30000 and delta -10000 seeks to 20000. Any bounds
     * checking is left to the player.
     */
    @Override public synchronized void seekRelative(long deltaMs) {
        long position = getPosition();
        seekTo(position + deltaMs);
    }

    /**
     * Started means any state other than IDLE on the active player.
     */
    @Override public boolean isStarted() {
        return isStarted(getPlayerLocalOrRemote());
    }

    @Override public boolean isPlaying() {
        return getPlayerLocalOrRemote().isPlaying();
    }

    @Override public boolean isPaused() {
        return isPaused(getPlayerLocalOrRemote());
    }

    @Override public SbtPlayer.PlaybackState getPlaybackState() {
        return getPlayerLocalOrRemote().getPlaybackState();
    }

    @Override public boolean isPlayWhenReady() {
        return getPlayerLocalOrRemote().isPlayWhenReady();
    }

    @Override public long getPosition() {
        return getPlayerLocalOrRemote().getPosition();
    }

    @Override public long getDuration() {
        return getPlayerLocalOrRemote().getDuration();
    }

    /**
     * Distance to the live edge, floored at 0. It throws in on-demand mode.
     */
    @Override public long getTimeToLive() {
        if (isOnDemandMode()) {
            throw new IllegalStateException("On Demand doesn't have live edge");
        }
        return Math.max(0, getPlayerLocalOrRemote().getTimeToLive());
    }

    /**
     * Duplicate registrations are ignored. The scanner starts polling with the first listener and
     * stops after the last one is removed.
     */
    @Override
    public void registerOnTimelineChangeListener(OnTimelineChangeListener l) {
        Collection<OnTimelineChangeListener> listeners = mTimelineScanner.listeners;
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
        mTimelineScanner.ensureWorkingState();
    }

    @Override
    public void unregisterOnTimelineChangeListener(OnTimelineChangeListener l) {
        Collection<OnTimelineChangeListener> listeners = mTimelineScanner.listeners;
        listeners.remove(l);
        mTimelineScanner.ensureWorkingState();
    }

    /**
     * Being final, it cannot be overridden, which matters because the constructor calls it.
     */
    @Override
    public final void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    @Override
    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public Station getStation() {
        return mStation;
    }

    @Override public Station getCurrentlyPlayingStation() {
        return mCurrentlyPlayingStation;
    }

    @Override public boolean isRemoteSessionEnabled() {
        return playerRemoteContext.isConnected();
    }

    @Override public void disconnectRemote() {
        playerRemoteContext.disconnect();
    }

    @Override
    public void setVisualOutContainer(ViewGroup vg) {
        playerLocal.setVisualOutContainer(vg);
    }

    @Override public int getBufferedPercentage() {
        return getPlayerLocalOrRemote().getLoadingPercentage();
    }

    /**
     * Always the local player, even while a remote player is active.
     */
    @Override public SbtPlayer getUnderlyingLocalPlayer() {
        return playerLocal;
    }

    @Override public void skipToNext() {
        getPlayerLocalOrRemote().next();
    }

    @Override public void skipToPrevious() {
        getPlayerLocalOrRemote().previous();
    }

    @Override public void setUseController(boolean use) {
        getPlayerLocalOrRemote().setUseController(use);
    }

//===========================================================================//
// Player implementation
//===========================================================================//

    @Override
    public Stream getStream() {
        return mStream;
    }

    @Override
    public Segment getSegment() {
        return mSegment;
    }

    @Override
    public boolean wasStationAudioStarted(int stationId) {
        return alreadyStartedStations.get(stationId);
    }

    @Override
    public void setStationAudioStarted(int stationId) {
        alreadyStartedStations.put(stationId, true);
    }

    /**
     * The marker is attributed to the station actually playing, not the selected one, and is
     * dropped when nothing is playing. The underwriting is stored for that station and shown as a
     * preroll only when the manager reports that a replay is due.
     */
    @Override
    public void onAdWizzFound(int segmentPosMs, String rawTxt) {
        final Station station = mCurrentlyPlayingStation;
        if (station == null) {
            Log.w(TAG, "AdWizz for null station received");
            return;
        }

        Underwriting uw = UnderwritingManager.createAdWizzUnderwriting(segmentPosMs, rawTxt, station, Ctx.res());

        App.ctx().getUnderwritingManager().setAdwizzUnderwriting(station, uw);

        if (UnderwritingManager.isNeedToReplayUnderwriting(station)) {
            mPreroll.showPreroll(station, uw);
        }
    }

//===========================================================================//
// Internal code
//===========================================================================//

    private SbtPlayer getPlayerLocalOrRemote() {
        // The remote player takes priority whenever the cast context provides one. All transport
        // calls go through here, so control follows the cast session.
        return playerRemoteContext.getPlayer().orElse(playerLocal);
    }

    /**
     * When a replay is due, fetches the next preroll for mStation and shows it if it has any
     * audio, video or full visual part. It is returned for queueing only if it has audio or video;
     * a visual-only ad is shown but not queued. mStation must be set, and playLive checks it
     * first.
     */
    private Optional<Underwriting> ensureAdvertisementUseAudio() {
        LangUtils.assertion(mStation != null, "Station can't be null at this moment");

        Underwriting advertisement = UnderwritingManager.getNextPrerollUnderwriting(mStation);
        if (advertisement != null && UnderwritingManager.isNeedToReplayUnderwriting(mStation)) {
            boolean hasAudio = advertisement.hasAudioPreroll();
            boolean hasVideo = advertisement.hasVideoPreroll();
            boolean hasFullVisualAd = advertisement.hasFullVisualAd();
            if (hasAudio || hasFullVisualAd || hasVideo) {
                mPreroll.showPreroll(mStation, advertisement);
            }
            return hasAudio || hasVideo ? Optional.of(advertisement) : Optional.empty();
        }

        return Optional.empty();
    }

    @Override
    public void setOnSegmentChangeListener(OnSegmentChangedListener listener) {
        this.mOnSegmentChangedListener = listener;
    }

    /**
     * Replaces the segment list and rebuilds the playlist from it; null gives an empty list and
     * playlist. mSegment and the player are not touched.
     */
    @Override public void setSegments(Collection<Segment> segments, String artUrl) {
        mSegments.clear();
        if (segments != null) {
            mSegments.addAll(segments);
        }

        onDemandPlaylist = createPlaylist(mSegments, artUrl);
    }

    @Override
    public boolean isLiveMode() {
        return !mOnDemandMode;
    }

    public int getBufferDuration() {
        // The player's long buffer duration is narrowed to int.
        return (int) getPlayerLocalOrRemote().getBufferDuration();
    }

    /**
     * First non-empty value among the station's cast logo, the primary station's cast logo and the
     * primary station's large logo, or an empty string if all are empty.
     */
    private static String getLogoForChromeCast(Station stn) {
        return com.annimon.stream.Stream.of(stn.getLogoChromecastUrl(),
                App.ctx().model().getPrimaryStation().getLogoChromecastUrl(),
                App.ctx().model().getPrimaryStation().getFullLargeLogoUrl())
            .filter(LangUtils::isNotEmpty)
            .findFirst()
            .orElse("");
    }

    @Override
    public void addIcyMetadataListener(IcyReader.OnMetadataListener l) {
        icyMetadataListeners.add(l);
    }

    @Override
    public void removeIcyMetadataListener(IcyReader.OnMetadataListener l) {
        icyMetadataListeners.remove(l);
    }

    /**
     * Moves playback to a newly connected remote player. The composite callback is attached first.
     * Unless the local player is idle, the remote is prepared with the local media source at the
     * same item and play-when-ready flag, and on demand it also seeks to the local position. The
     * local player is stopped afterwards.
     */
    private void onRemoteConnected(SbtPlayer playerRemote) {
        playerRemote.addPlayerListener(mCallbacks);

        // An idle local player has nothing to transfer, but the remote player still has the
        // callbacks attached.
        if (playerLocal.getPlaybackState() == SbtPlayer.PlaybackState.IDLE) {
            return;
        }

        int currentItemIndex = playerLocal.getCurrentItemIndex();
        playerRemote.setPlayWhenReady(playerLocal.isPlayWhenReady());
        SbtMediaSource mediaSource = playerLocal.getMediaSource();
        if (mediaSource != null) {
            playerRemote.prepare(mediaSource, currentItemIndex);

            if (isOnDemandMode()) {
                playerRemote.seekTo(playerLocal.getPosition());
            }
        }
        playerLocal.stop();
    }

    /**
     * Detaches the callbacks, keeps the local player from starting, and reports ENDED so listeners
     * reset. On demand, the local player is moved to the remote's last position and the segment is
     * re-announced; in live mode, the station is.
     */
    private void onRemoteDisconnected(SbtPlayer playerRemote, int reason) {
        playerRemote.removePlayerListener(mCallbacks);
        playerLocal.setPlayWhenReady(false);
        mCallbacks.onPlayerStateChanged(SbtPlayer.PlaybackState.ENDED, false);

        if (isOnDemandMode()) {
            long position = playerRemote.getPosition();
            playerLocal.seekTo(position);
            mCallbacks.onSwitchToOnDemand(mSegment);
        } else {
            mCallbacks.onSwitchToLive(mStation);
        }
    }

    /**
     * A failure to start the foreground service is reported as a crash and swallowed, so playback
     * setup continues.
     */
    private void ensureServiceIsRunningForeground() {
        try {
            ForegroundService.startForeground(App.ctx());
        } catch (Exception e) {
            GoogleServices.reportCrash(e);
        }
    }

    /** Use {@link #isStarted()} if given player may be remote one. */
    public static boolean isStarted(SbtPlayer player) {
        // Any state other than IDLE counts, including ENDED.
        return player.getPlaybackState() != SbtPlayer.PlaybackState.IDLE;
    }

    /** Use {@link #isPaused()} if given player may be remote one. */
    public static boolean isPaused(SbtPlayer player) {
        // Only READY with play-when-ready off counts as paused; with it on, isPlaying is true
        // instead.
        return player.getPlaybackState() == SbtPlayer.PlaybackState.READY && !player.isPlayWhenReady();
    }

    /** Use {@link #isPlaying()} if given player may be remote one. */
    public static boolean isPlaying(SbtPlayer player) {
        return player.getPlaybackState() == SbtPlayer.PlaybackState.READY && player.isPlayWhenReady();
    }

//===========================================================================//
// Misc
//===========================================================================//

    class CloseApplicationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                stop();
                disconnectRemote();
            } catch (ClassCastException e) {
                Log.w(TAG, "Ignored exception during app close", e);
            }
        }

    } // CloseApplicationReceiver

    class BluetoothConnReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes the notification with all-null arguments when a Bluetooth device connects
            // during playback.
            if (isPlaying()) {
                App.ctx().notification().update(null, null, null, null);
            }
        }

    } // BluetoothConnReceiver

    /**
     * Pauses during a ringing or off-hook call and resumes when the line goes idle. Live mode
     * toggles the local player directly without touching audio focus; on demand uses pause and
     * resume.
     */
    class CallStateListener extends PhoneStateListener {

        /**
         * Set only when a call interrupted active playback, so a call that arrives while already
         * paused does not resume playback afterwards.
         */
        private boolean mCallPause;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    if (isPlaying()) {
                        if (isOnDemandMode()) {
                            pause();
                        } else {
                            playerLocal.setPlayWhenReady(false);
                        }
                        mCallPause = true;
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (mCallPause) {
                        mCallPause = false;
                        if (isOnDemandMode()) {
                            resume();
                        } else {
                            playerLocal.setPlayWhenReady(true);
                        }
                    }
                    break;
                default:
                    Log.i(TAG, "Unexpected call state:" + state);
                    break;
            }
        }

    } // CallStateListener

    /**
     * Polls position, duration and buffered duration on the main looper every second and notifies
     * listeners only when one of the three changed. Each run posts the next one until stop removes
     * it.
     */
    class TimelineScanner implements Runnable {
        private static final boolean DEBUG_LOG = false;
        public final Collection<OnTimelineChangeListener> listeners = new ArrayList<>();
        private final Handler mUi = new Handler(Looper.getMainLooper());
        private final long mRefreshInterval = TimeUtils.seconds(1);
        private boolean mStarted = false;
        /**
         * mPosition and mDuration start at -1, so the first poll with real values counts as a
         * change; mAvailablePos starts at 1.
         */
        private long mPosition = -1;
        private long mDuration = -1;
        private long mAvailablePos = 1;

        @Override
        public void run() {
            long position = getPosition();
            long duration = getDuration();
            long buffDuration = getBufferDuration();

            boolean positionChanged = position != mPosition;
            boolean durationChanged = duration != mDuration;
            boolean buffDurationChanged = buffDuration != mAvailablePos;

            if (positionChanged) mPosition = position;
            if (durationChanged) mDuration = duration;
            if (buffDurationChanged) mAvailablePos = buffDuration;

            if (positionChanged || durationChanged || buffDurationChanged) {
                for (OnTimelineChangeListener l : listeners) {
                    l.onTimelineChange(position, positionChanged, duration, durationChanged,
                            buffDuration, buffDurationChanged);
                }
            }

            // Rescheduled whether or not anything changed; only stop() ends the loop.
            scheduleNextRun();
        }

        public void stop() {
            if (!mStarted) return;
            mStarted = false;
            mUi.removeCallbacks(this);
        }

        public void start() {
            // The guard prevents a second post, which would run two interleaved loops.
            if (mStarted) return;
            mStarted = true;
            scheduleNextRun();
        }

        private void scheduleNextRun() {
            mUi.postDelayed(this, mRefreshInterval);
        }

        public void ensureWorkingState() {
            if (listeners.isEmpty()) {
                stop();
            } else {
                start();
            }
        }

    } // TimelineScanner

//===========================================================================//
// Utility
//===========================================================================//

    private static SbtMediaSource createPlaylist(Iterable<? extends Segment> segments, String parentCollectionArt) {
        // One item per segment in iteration order, which keeps playlist indices aligned with
        // mSegments.
        return SbtMediaSources.of(com.annimon.stream.Stream.of(segments)
                .map(segment -> createOnDemandMediaSourceItem(segment, parentCollectionArt)).toList());
    }

    private static String getImageUrl(Segment segment, String parentCollectionArt) {
        String imageUrl = segment.getImageUrl();
        // The segment's own image wins; otherwise the collection art, which may be null.
        return LangUtils.isNotEmpty(imageUrl) ? imageUrl : parentCollectionArt;
    }

    private static String getOnDemandMediaUrl(Segment segment) {
        return
                isVideo(segment) ? segment.getVideoUrl() :
                isAudio(segment) ? segment.getAudioUrl() : null;
    }

    private static boolean isAudio(Segment segment) {
        return LangUtils.isNotEmpty(segment.getAudioUrl());
    }

    private static boolean isVideo(Segment segment) {
        return LangUtils.isNotEmpty(segment.getVideoUrl());
    }

    /**
     * Reuses an item attached to the segment, as playVideo does; parentCollectionArt is then not
     * applied.
     */
    private static SbtMediaItem createOnDemandMediaSourceItem(Segment segment, String parentCollectionArt) {
        SbtMediaItem cached = segment.getSbtMediaItem();
        if (cached != null) {
            return cached;
        }
        return createSbtMediaItem(segment, parentCollectionArt);
    }

    private static SbtMediaItem createSbtMediaItem(Segment segment, String parentCollectionArt) {
        // The content type is video when a video URL is set, otherwise on-demand audio; the
        // subtitle comes from mediaMetadataSubtitle.
        return SbtMediaItem.builder()
                .setUri(Uri.parse(getOnDemandMediaUrl(segment)))
                .setContentType(isVideo(segment)
                        ? SbtMediaSource.ContentType.ITEM_VIDEO
                        : SbtMediaSource.ContentType.ITEM_ON_DEMAND)
                .setMediaInfo(new SbtMediaInfo()
                        .title(segment.getTitle())
                        .subtitle(mediaMetadataSubtitle(segment))
                        .imageUrl(getImageUrl(segment, parentCollectionArt)))
                .build();
    }

    private SbtMediaItem createLiveMediaSourceItem(Station station, Stream stream) {
        // Backups are the station's other streams with a strictly lower bitrate, highest first.
        // With a 128 main stream and streams of 256, 128, 64 and 32, the result is the 64 URL and
        // then the 32 URL.
        List<String> backupUrls = com.annimon.stream.Stream.of(station.getStreams())
                .filter(s -> LangUtils.intValue(s.getBitrate()) < LangUtils.intValue(stream.getBitrate()))
                .filterNot(s -> s == stream)
                .sortBy(s -> -LangUtils.intValue(s.getBitrate()))
                .map(Stream::getUrl)
                .toList();

        SbtMediaInfo mediaInfo = new SbtMediaInfo()
                .title(station.getName())
                .subtitle(App.ctx().nowPlaying().programName.getValue())
                .imageUrl(getLogoForChromeCast(station));
        Uri uri = Uri.parse(stream.getUrl());
        MediaType mediaType = MediaType.inferFrom(uri);
        // M3U8 streams are typed as on-demand items with no prepare hook. Other streams are
        // ITEM_LIVE items and get the Triton or identity URL hook.
        return (mediaType == MediaType.M3U8)
                ? SbtMediaItem.builder()
                .setUri(uri)
                .setMediaInfo(mediaInfo)
                .setContentType(SbtMediaSource.ContentType.ITEM_ON_DEMAND)
                .setBackupUrls(backupUrls)
                .build()
                : SbtMediaItem.builder()
                .setUri(uri)
                .setMediaInfo(mediaInfo)
                .setContentType(SbtMediaSource.ContentType.ITEM_LIVE)
                .setOnPrepareHook(tritonUrlPreparator())
                .setBackupUrls(backupUrls)
                .build();
    }

    /**
     * Audio preroll wins over video, and video uses the visual chosen by PrerollActivity. Items
     * carry the shared AD_INFO, which onItemTransition checks by identity, and the underwriting
     * under a metadata key. The result is null for neither kind, but playLive only passes ads that
     * have audio or video.
     */
    private SbtMediaItem createAdMediaSourceItem(Underwriting uw) {
        boolean hasAudio = uw.hasAudioPreroll();
        boolean hasVideo = uw.hasVideoPreroll();
        boolean hasFullVisualAd = uw.hasFullVisualAd();

        return hasAudio
            ? SbtMediaItem.builder()
                .setUri(Uri.parse(uw.getPrerollUrl()))
                .setContentType(SbtMediaSource.ContentType.ITEM_ON_DEMAND)
                .setMediaInfo(AD_INFO)
                .addMetadata("feature.underwriting.METADATA_KEY_UNDERWRITING", uw)
                .build()
            : hasVideo
                ? SbtMediaItem.builder()
                    .setUri(Uri.parse(PrerollActivity.selectProperVisual(uw).getVisualUrl()))
                    .setContentType(SbtMediaSource.ContentType.ITEM_VIDEO)
                    .setMediaInfo(AD_INFO)
                    .addMetadata("feature.underwriting.METADATA_KEY_UNDERWRITING", uw)
                    .build()
                : null;
    }

    private Function<Uri, Uri> tritonUrlPreparator() {
        return additionalUrlPreparator;
    }

    private static boolean equalsByOriginalUris(SbtMediaSource mediaSource1, SbtMediaSource mediaSource2) {
        // True only when both sources exist and list the same original URIs in the same order and
        // number.
        if (mediaSource1 != null && mediaSource2 != null) {
            return Arrays.equals(getUris(mediaSource1), getUris(mediaSource2));
        }

        return false;
    }

    private static Uri[] getUris(SbtMediaSource mediaSource1) {
        return com.annimon.stream.Stream.of(mediaSource1.getItems())
            .map(SbtMediaItem::getOriginalUri)
            .toArray(Uri[]::new);
    }

    /**
     * Formatted authors if non-empty, else the program title if non-empty, else an empty string.
     */
    private static String mediaMetadataSubtitle(Segment segment) {
        return Optional
            .ofNullable(segment.formatAuthors())
            .filterNot(String::isEmpty)
            .or(() -> Optional
                .ofNullable(segment.getProgram())
                .map(Program::getTitle)
                .filterNot(String::isEmpty))
            .orElse("");
    }

    /**
     * Starts a Triton session when playback is READY with play-when-ready set, and stops it on
     * ENDED; other states leave the session as it is.
     */
    private static class TritonCallback implements Player.Callback {

        private final Triton.SessionManager sessionManager;

        TritonCallback(Triton.SessionManager sessionManager) {
            this.sessionManager = sessionManager;
        }

        @Override
        public void onPlayerStateChanged(SbtPlayer.PlaybackState state, boolean playWhenReady) {
            if (state == SbtPlayer.PlaybackState.READY && playWhenReady) {
                sessionManager.startSession();
            } else if (state == SbtPlayer.PlaybackState.ENDED) {
                sessionManager.stopSession();
            }
        }

    }

    class CommonPurposeListener implements Callback {

        /**
         * Acts in live mode only: READY switches now-playing data to the selected station and
         * stores the new request id, while ENDED or IDLE stops that request.
         */
        @Override public void onPlayerStateChanged(SbtPlayer.PlaybackState playbackState, boolean playWhenReady) {
            if (isLiveMode()) {
                if (playbackState == SbtPlayer.PlaybackState.READY) {
                    npSrvReqId = App.ctx().nowPlayingLiveData().checkAndSwitch(getStation(), npSrvReqId);
                } else if (playbackState == SbtPlayer.PlaybackState.ENDED || playbackState == SbtPlayer.PlaybackState.IDLE) {
                    App.ctx().nowPlayingLiveData().stop(npSrvReqId);
                }
            }
        }

        @Override
        public void onItemTransition(SbtMediaSource src, SbtMediaItem item, int index) {
            Dependencies.get().useCaseSendAnalyticOnPrerollUseCase().execute(item);
            if (item.getSbtMediaInfo() == AD_INFO) {
                mCallbacks.onPrerollStarted();
                return;
            }
            // Guessing that onDemandPlaylist wasn't released yet so its items array may be used as source of Segment instances
            int position = SbtMediaSources.getIndexByOriginalUri(onDemandPlaylist, item.getOriginalUri());
            // Items not in the playlist, such as the live stream, change no state here.
            if (position != -1) {
                Segment segment = mSegments.get(position);
                mSegment = segment;
                mMediaUri = getOnDemandMediaUrl(mSegment);
                mCallbacks.onSwitchToOnDemand(mSegment);

                OnSegmentChangedListener listener = mOnSegmentChangedListener;
                if (listener != null) {
                    listener.onSegmentChanged(mSegment);
                }
                onStartPlayingSegment(segment, item);
            }
        }

        @Override public void onError(SbtPlayerException error) {
            // Each player error is shown to the user as a toast message.
            App.toast(Player.getUiErrorMessage(error));
        }

    } // CommonPurposeListener

    private class PbsAdsCallback implements Player.Callback {

        PbsAdsCallback() {

        }

        /**
         * Metadata is read from the local player's current item, with the index checked against
         * the source size.
         */
        @Override public void onAdEvent(SbtPlayer.AdEvent event) {
            if (event.eventType == SbtPlayer.AdEvent.EventType.START) {
                Util.recordAdsStart();
            }

            Map<String, Object> metadata = Funx
                .optional(playerLocal)
                .flatMap(p -> Funx
                    .optional(p.getMediaSource())
                    .flatMap(src -> {
                        int currentItemIndex = p.getCurrentItemIndex();
                        boolean hasItem = currentItemIndex >= 0 && currentItemIndex < src.getSize();
                        return hasItem ? Funx.optional(src.getItem(currentItemIndex)) : com.calravel.commons.funx.Optional.empty();
                    })
                )
                .orNull()
                .getMetadata();

            final Station station = getStation();

            String showTitle = (String) metadata.get("METADATA_KEY_PBS_SHOW_TITLE");
            String showSlug  = (String) metadata.get("METADATA_KEY_PBS_SHOW_SLUG");
            String assetTitle= (String) metadata.get("METADATA_KEY_PBS_ASSET_TITLE");
            String assetSlug = (String) metadata.get("METADATA_KEY_PBS_ASSET_SLUG");

            // MessageFormat puts the two values after the prefix; "X" and "Y" give "PBS: X Y".
            String greenName = MessageFormat.format("PBS: {0} {1}", showTitle, assetTitle);
            String setId = MessageFormat.format("PBS: {0} {1}", showSlug, assetSlug);
            String stationName = station != null ? station.getName() : null;
            String stationId = station != null ? String.valueOf(station.getId()) : null;
            // PRE and MID map to their own labels; any other ad type maps to Video_Post.
            String adType =
                event.adType == SbtPlayer.AdEvent.AdType.PRE ? "Video_Pre" :
                event.adType == SbtPlayer.AdEvent.AdType.MID ? "Video_Mid" :
                /*     POST */                                 "Video_Post";
            String adsLayout = (String)metadata.get("METADATA_KEY_AD_LAYOUT");
            String adIndex = (String)metadata.get("METADATA_KEY_AD_INDEX");

            UnderwritingOpParams params = new UnderwritingOpParams(stationId, stationName, setId, greenName,
                    adType, "400x300", "On_Demand", adsLayout, adIndex);

            // Only START, SKIP and CLICK are reported; other event types build the params but send
            // nothing.
            switch (event.eventType) {
                case START: App.ctx().metrics().analytics().underwritingImpression(params); break;
                case SKIP:  App.ctx().metrics().analytics().underwritingSkip(params);       break;
                case CLICK: App.ctx().metrics().analytics().underwritingClick(params);      break;
            }
        }

    } // class PbsAdsCallback

}
