/*
 * Defines the playback contract shared by the app's player and its UI: queries for state and
 * position, commands for live and on-demand playback, and listener registration. Default methods
 * build compound actions from the abstract ones, such as toggling play and pause, or setting
 * segments before starting on-demand playback. Nested interfaces describe the views and presenter
 * of the player controls, and Callback.Composite forwards player events to every registered
 * callback. create returns a PlayerImpl, and getUiErrorMessage maps playback errors to user-facing
 * strings.
 */
package com.calravel.pra.player;

import android.app.Application;
import android.view.ViewGroup;

import com.calravel.R;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.lang.Exceptions;
import com.calravel.commons.lang.ListContainter;
import com.calravel.component.OnSegmentChangedListener;
import com.calravel.player.SbtMediaInfo;
import com.calravel.player.SbtMediaItem;
import com.calravel.player.SbtMediaSource;
import com.calravel.player.SbtPlayer;
import com.calravel.player.SbtPlayerException;
import com.calravel.player.stream.icy.IcyReader;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.Stream;

import java.io.IOException;
import java.util.Collection;

public interface Player {

    /**
     * As an interface field this is implicitly public, static and final, so one instance is shared
     * by all users.
     */
    SbtMediaInfo AD_INFO = new SbtMediaInfo();

    /**
     * check if player is started
     */
    boolean isStarted();

    boolean isPaused();

    boolean isRemoteSessionEnabled();

    Station getStation();

    Station getCurrentlyPlayingStation();

    Segment getSegment();

    @Deprecated
    SbtPlayer getUnderlyingLocalPlayer();

    /**
     * check if playback options suggests immediate playback (e.g. can automatically start or resume)
     */
    boolean isPlayWhenReady();

    boolean isLiveMode();

    /**
     * On demand is defined as anything that is not live, so the two checks never disagree.
     */
    default boolean isOnDemandMode() {
        return !isLiveMode();
    }

    /**
     * check if player is in "playing" state (e.g. actually playing, not paused nor stopped)
     */
    boolean isPlaying();

    long getDuration();

    long getPosition();

    long getTimeToLive();

    int getBufferedPercentage();

    SbtPlayer.PlaybackState getPlaybackState();

    Stream getStream();

    void play();

    void pause();

    void stop();

    void seekTo(long pos);

    void seekRelative(long pos);


    /**
     * Pauses while playing; otherwise playOrResume either resumes a paused player or starts a
     * stopped one.
     */
    default void togglePlayPause() {
        if (isPlaying()) {
            pause();
        } else {
            playOrResume();
        }
    }

    default void playOrResume() {
        if (isPaused()) {
            resume();
        } else {
            play();
        }
    }

    void resume();

    void setLiveData(Station station, boolean autoplay);

    void setSegments(Collection<Segment> segments, String channelImageURL);

    void playVideo(SbtMediaItem mediaItem);

    /**
     * Assigns the station first, because playLive() starts playback with whatever station is
     * already set.
     */
    default void playLive(Station station, boolean autoplay) {
        setLiveData(station, autoplay);
        playLive();
    }

    /**
     * start live playback with already assigned station
     */
    void playLive();

    void playOnDemand(Segment segmentToPlay, String title, boolean playWhenReady);

    /**
     * Only an auto-segue program passes its segment list; otherwise setSegments receives null.
     * Segments are set before playOnDemand starts the given segment.
     */
    default void playOnDemandSegment(Segment segment, Program program, String title, boolean playWhenReady) {
        Collection<Segment> segments;

        if (program != null && program.isAutoSegue()) {
            segments = program.getSegments();
        } else {
            segments = null;
        }

        setSegments(segments, title);
        playOnDemand(segment, title, playWhenReady);
    }

    void skipToNext();

    void skipToPrevious();

    void setUseController(boolean value);

    void registerOnTimelineChangeListener(OnTimelineChangeListener listener);

    void unregisterOnTimelineChangeListener(OnTimelineChangeListener listener);

    interface View {

        interface PlayerBufferView {

            void showLoadingIndicator(boolean isLoading);
        }

        interface StandardControls {

            /**
             * Empty default, so views with no start action need not implement it.
             */
            default void goStart() {
            }

            void goStop();

            void goPlay();

            void goPause();

            void showDisabledPause();

        }

        interface FfRwControls {

            public void setSeekBkwdButtonEnabled(boolean isEnabled);

            public void setSeekFrwdButtonEnabled(boolean isEnabled);

        }

        interface SeekBarControls {

            void setSeekCurrentPos(long position);

            void setSeekAvailablePos(long seekableMaxPos);

            void setSeekMaxPos(long seekableMaxPos);

            void showPassedTime(long value);

            void showRemainingTime(long value);

        }

        interface LiveOnDemandSwitch {
            void goLive(Station station);

            void goOnDemand();
        }

    }

    interface Presenter {
        void onViewLifecycleStart();

        void onViewLifecycleStop();

        void doTogglePlayPause();

        void doSwitchToLive();

        void doStop();

        void doForward();

        void doBackward();
    }

    interface Callback extends SbtPlayer.Listener {

        /**
         * Forwards each event to every callback in the container's list, in the list's iteration
         * order.
         */
        class Composite extends ListContainter<Callback> implements Callback {

            public Composite() {
                super();
            }

            @Override
            public void onPlayerStateChanged(SbtPlayer.PlaybackState playbackState, boolean isPlayWhenReady) {
                for (Callback l : list) {
                    l.onPlayerStateChanged(playbackState, isPlayWhenReady);
                }
            }

            @Override
            public void onItemTransition(final SbtMediaSource source, final SbtMediaItem mediaItem, final int reason) {
                for (final Callback callback : list) {
                    callback.onItemTransition(source, mediaItem, reason);
                }
            }

            @Override
            public void onError(SbtPlayerException playbackException) {
                for (Callback l : list) {
                    l.onError(playbackException);
                }
            }

            @Override
            public void onAdEvent(SbtPlayer.AdEvent adEvent) {
                for (Callback l : list) {
                    l.onAdEvent(adEvent);
                }
            }

            @Override
            public void onSwitchToLive(Station station) {
                for (Callback l : list) {
                    l.onSwitchToLive(station);
                }
            }

            @Override
            public void onSwitchToOnDemand(Segment segment) {
                for (Callback l : list) {
                    l.onSwitchToOnDemand(segment);
                }
            }

            @Override
            public void onPrerollStarted() {
                for (Callback l : list) {
                    l.onPrerollStarted();
                }
            }
        }

        /**
         * No-op defaults let callbacks handle only the switch and preroll events they need.
         */
        default void onSwitchToLive(Station station) {

        }

        default void onSwitchToOnDemand(Segment segment) {

        }

        default void onPrerollStarted() {

        }
    }

    interface OnTimelineChangeListener {
        void onTimelineChange(long position,
                              boolean isSeekSupported,
                              long ttlMillis,
                              boolean isAdPlaying,
                              long mediaDuration,
                              boolean isVideo);
    }

    /**
     * Always builds a PlayerImpl for the given application.
     */
    static Player create(Application ctx) {
        return new PlayerImpl(ctx);
    }

    static String getUiErrorMessage(SbtPlayerException error) {
        // If Exceptions.findCause finds an IOException for the error, the connection-error text is
        // chosen; any other failure gets the generic playback-error text.
        int id = null == Exceptions.findCause(error, IOException.class)
                ? R.string.player_playback_error
                : R.string.player_connection_error;
        return Res.str(id);
    }

    void setOnSegmentChangeListener(OnSegmentChangedListener listener);

    void addIcyMetadataListener(IcyReader.OnMetadataListener listener);

    void removeIcyMetadataListener(IcyReader.OnMetadataListener listener);

    void setVisualOutContainer(ViewGroup container);

    void addCallback(Callback l);

    void removeCallback(Callback l);

    void disconnectRemote();

    void setStationAudioStarted(int value);

    boolean wasStationAudioStarted(int value);
}
