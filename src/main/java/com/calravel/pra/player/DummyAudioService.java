/*
 * A no-op IAudioService that keeps no state and plays nothing. Every registration and command is
 * ignored, and every query reports an idle player with no content.
 */
package com.calravel.pra.player;

import androidx.annotation.Nullable;

import com.calravel.component.OnSegmentChangedListener;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.Station;
import com.calravel.model.rbm.data.Stream;
import com.calravel.player.icy.IcyReader;
import com.calravel.player.legacy.PlayerListener;
import com.calravel.pra.player.service.IAudioService;

import java.util.Collection;

public class DummyAudioService implements IAudioService {

    /**
     * Listeners and callbacks are not stored, so none of them is ever notified, and the matching
     * remove calls have nothing to undo.
     */
    @Override
    public void addPlayerListener(PlayerListener playerListener) {

    }

    @Override
    public void removePlayerListener(PlayerListener playerListener) {

    }

    @Override
    public void addIcyMetadataListener(IcyReader.OnMetadataListener metadataListener) {

    }

    @Override
    public void removeIcyMetadataListener(IcyReader.OnMetadataListener metadataListener) {

    }

    @Override
    public void addCallback(Callback callback) {

    }

    @Override
    public void removeCallback(Callback callback) {

    }

    @Override
    public void registerOnTimelineChangeListener(OnTimelineChangeListener onTimelineChangeListener) {

    }

    @Override
    public void unregisterOnTimelineChangeListener(OnTimelineChangeListener onTimelineChangeListener) {

    }

    @Override
    public void setOnSegmentChangeListener(OnSegmentChangedListener onSegmentChangedListener) {

    }

    /**
     * isStarted, isPlaying and isPaused are all false, so PlayerControlPresenter.refreshViewState
     * shows the stopped state and doTogglePlayPause falls through to play.
     */
    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    /**
     * A false live mode sends refreshViewState to its on-demand branch, which receives the null
     * segment below.
     */
    @Override
    public boolean isLiveMode() {
        return false;
    }

    /**
     * Callers must accept null here. doSwitchToLive would pass this null station back into
     * setLiveData, which also does nothing.
     */
    @Nullable
    @Override
    public Station getStation() {
        return null;
    }

    @Nullable
    @Override
    public Stream getStream() {
        return null;
    }

    @Nullable
    @Override
    public Segment getSegment() {
        return null;
    }

    /**
     * Duration, position and time to live are all zero, so there is no timeline to show.
     */
    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public void setSegments(@Nullable Collection<Segment> segments) {

    }

    @Override
    public void playOnDemand(@Nullable Segment segment) {

    }

    /**
     * Commands change nothing, so the queries above return the same values before and after any
     * call.
     */
    @Override
    public void play() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void playLive() {

    }

    @Override
    public void setLiveData(@Nullable Station station, boolean isPlayLoudly) {

    }

    @Override
    public void seekTo(int msec) {

    }

    @Override
    public void seekRelative(int deltaInSeconds) {

    }

    @Override
    public long getTimeToLive() {
        return 0;
    }

}
