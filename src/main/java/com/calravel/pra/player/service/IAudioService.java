/*
 * Sets the contract for the audio playback service: choosing live or on-demand content, driving
 * playback, reading position and mode, and registering listeners and callbacks. The default
 * methods build toggle and play-or-resume behaviour from isPlaying, isPaused, pause, resume and
 * play, so implementations supply only those. Callback.Composite lets one service object notify
 * many callbacks.
 */
package com.calravel.pra.player.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvevia.common.ListContainter;
import com.calravel.component.OnSegmentChangedListener;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.Station;
import com.calravel.model.rbm.data.Stream;
import com.calravel.player.icy.IcyReader;
import com.calravel.player.legacy.PlayerListener;

import java.util.Collection;

public interface IAudioService {
    void addPlayerListener(PlayerListener listener);

    void removePlayerListener(PlayerListener listener);

    @Nullable
    Station getStation();

    @Nullable
    Stream getStream();

    @Nullable
    Segment getSegment();

    boolean isStarted();

    boolean isPlaying();

    void setLiveData(@Nullable Station station, boolean continuePlay);

    /**
     * On-demand is defined as the negation of isLiveMode, so the two never disagree.
     */
    default boolean isOnDemandMode() {
        return !isLiveMode();
    }

    void playLive();

    void playOnDemand(@Nullable Segment segment);

    void stop();

    void pause();

    void resume();

    void play();

    /**
     * Playing pauses; anything else goes to playOrResume.
     */
    default void togglePlayPause() {
        if (isPlaying()) {
            pause();
        } else {
            playOrResume();
        }
    }

    /**
     * Paused (started but not playing) resumes; otherwise play() starts the current mode's
     * content.
     */
    default void playOrResume() {
        if (isPaused()) {
            resume();
        } else {
            play();
        }
    }

    void seekTo(int position);

    void seekRelative(int offset);

    int getPosition();

    int getDuration();

    long getTimeToLive();

    interface Callback {

        void onSwitchToLive(Station station);

        void onSwitchToOnDemand(Segment segment);

        void onPrerollStarted();

        /**
         * Forwards each event to every registered callback in list order.
         */
        class Composite extends ListContainter<Callback> implements Callback {
            @Override
            public void onSwitchToLive(@Nullable Station station) {
                for (Callback l : list) {
                    l.onSwitchToLive(station);
                }
            }

            @Override
            public void onSwitchToOnDemand(@NonNull Segment segment) {
                for (Callback l : list) {
                    l.onSwitchToOnDemand(segment);
                }
            }

            @Override
            public void onPrerollStarted() {
                for (Callback c : list) {
                    c.onPrerollStarted();
                }
            }
        }
    }

    void addCallback(Callback callback);

    void removeCallback(Callback callback);

    boolean isLiveMode();

    void registerOnTimelineChangeListener(OnTimelineChangeListener listener);

    void unregisterOnTimelineChangeListener(OnTimelineChangeListener listener);

    interface OnTimelineChangeListener {
        /**
         * Passes every current value on each call, with a flag telling which of them changed since
         * the previous report.
         */
        void onTimelineChange(int position, boolean posChanged, int duration, boolean durationChanged, int availablePosition, boolean availableChanged);
    }

    void setOnSegmentChangeListener(OnSegmentChangedListener onSegmentChangedListener);

    void setSegments(@Nullable Collection<Segment> segments);

    void addIcyMetadataListener(IcyReader.OnMetadataListener listener);

    void removeIcyMetadataListener(IcyReader.OnMetadataListener listener);

    boolean isPaused();
}
