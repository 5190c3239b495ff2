/*
 * Connects the playback widgets to the audio service player: button actions become player calls,
 * and player callbacks and timeline updates become view state. onViewLifecycleStart and
 * onViewLifecycleStop bracket the visible period. They add and remove the callback and set
 * mListenToTimelineChange, which gates later registration of the timeline listener. Widgets are
 * reached through AllViewControls, which skips the live/on-demand switch, the seek buttons and the
 * buffer view when they were passed as null.
 */
package com.calravel.pma.feature.player.presenter;

import com.calravel.App;
import com.calravel.player.SbtPlayer;
import com.calravel.player.SbtPlayerException;
import com.calravel.pma.feature.nowplaying.model.NowPlayingService;
import com.calravel.pma.feature.player.interactor.CanSeekCurrentLiveContentUseCase;
import com.calravel.pra.player.Player;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;

/**
 * Interface between several widgets and an audio service.
 */
public class PlayerControlPresenter implements Player.Presenter, Player.OnTimelineChangeListener, Player.Callback {
    private static final String TAG = "PlayerControlPresenter";

    /**
     * Skip distances in milliseconds. They are also the thresholds that enable the seek buttons in
     * onTimelineChange.
     */
    private static final long SKIP_FORWARD_IN_MILLIS = 30_000L;
    private static final long SKIP_BACKWARD_IN_MILLIS = 10_000L;

    private final Player.View.StandardControls vStandardControls;
    private final Player.View.PlayerBufferView vPlayerBufferView;
    private final Player.View.FfRwControls vFfRwControls;
    private final Player.View.LiveOnDemandSwitch vLiveOnDemandSwitch;
    private final AllViewControls mView = new AllViewControls();
    private final Player player;
    /**
     * True only between onViewLifecycleStart and onViewLifecycleStop, so timeline updates are not
     * requested while the view is stopped.
     */
    private boolean mListenToTimelineChange = false;

    public PlayerControlPresenter(Player.View.StandardControls vStandardControls,
                                  Player.View.PlayerBufferView vPlayerBufferView,
                                  Player.View.FfRwControls vFfRwControls,
                                  Player.View.LiveOnDemandSwitch vLiveOnDemandSwitch) {
        this.vStandardControls = vStandardControls;
        this.vPlayerBufferView = vPlayerBufferView;
        this.vFfRwControls = vFfRwControls;
        this.vLiveOnDemandSwitch = vLiveOnDemandSwitch;

        player = App.getAudioService();
    }

    @Override
    public void doTogglePlayPause() {
        if (player.isPlaying()) {
            player.pause();
        } else if (player.isPaused()) {
            player.resume();
        } else {
            // Neither playing nor paused means playback starts afresh, so the timeline listener is
            // attached here, but only while the view is started.
            player.play();
            if (mListenToTimelineChange) {
                player.registerOnTimelineChangeListener(this);
            }
        }
    }

    @Override
    public void doStop() {
        player.stop();
    }

    @Override
    public void doSwitchToLive() {
        player.setLiveData(player.getStation(), true);
    }

    @Override
    public void doForward() {
        player.seekRelative(SKIP_FORWARD_IN_MILLIS);
    }

    @Override
    public void doBackward() {
        // Negated so that seekRelative moves back by 10 seconds.
        player.seekRelative(-SKIP_BACKWARD_IN_MILLIS);
    }

    @Override
    public void onViewLifecycleStart() {
        // Brings the widgets in line with the player first, since changes made while the view was
        // stopped were not delivered.
        refreshViewState();

        player.addCallback(this);
        mListenToTimelineChange = true;
        // If playback has already started, the listener is attached now instead of waiting for a
        // play action or a READY state.
        if (player.isStarted()) {
            player.registerOnTimelineChangeListener(this);
        }
    }

    @Override
    public void onViewLifecycleStop() {
        player.removeCallback(this);
        mListenToTimelineChange = false;
        // Removed without checking the flag, which covers every path that registered it.
        player.unregisterOnTimelineChangeListener(this);
    }

    @Override
    public void onTimelineChange(long position, boolean positionChanged,
                                 long duration, boolean durationChanged,
                                 long bufferedPosition, boolean bufferedPositionChanged) {

        // For live HLS the seek buttons keep whatever state they had.
        if (CanSeekCurrentLiveContentUseCase.isPlayingHls(player)) {
            return;
        }

        // Example: position 25000 ms and buffered 50000 ms enable backward (25000 > 10000) but not
        // forward, since 25000 ms buffered ahead is not more than 30000.
        if (bufferedPositionChanged || positionChanged) {
            mView.setSeekBkwdButtonEnabled(position >  SKIP_BACKWARD_IN_MILLIS);
            mView.setSeekFrwdButtonEnabled((bufferedPosition - position) > SKIP_FORWARD_IN_MILLIS);
        }
    }

    @Override
    public void onSwitchToLive(Station station) {
        mView.goLive(NowPlayingService.identifyLiveStation());
    }

    @Override
    public void onSwitchToOnDemand(Segment segment) {
        mView.goOnDemand();
    }

    @Override
    public void onPrerollStarted() {
        mView.showDisabledPause();
    }

    @Override
    public void onPlayerStateChanged(SbtPlayer.PlaybackState state, boolean playWhenReady) {
        // PREPARING shows the start state with a spinner. READY hides the spinner and shows play
        // or pause according to playWhenReady, attaching the listener when playing. IDLE and ENDED
        // detach it and show stop.
        switch (state) {
        case PREPARING:
            mView.goStart();
            mView.showLoadingIndicator(true);
            break;

        case READY:
            mView.showLoadingIndicator(false);
            if (playWhenReady) {
                mView.goPlay();
                if (mListenToTimelineChange) {
                    player.registerOnTimelineChangeListener(this);
                }
            } else {
                mView.goPause();
            }
            break;

        case IDLE:
        case ENDED:
            // While the view is stopped, the listener was already removed in onViewLifecycleStop.
            if (mListenToTimelineChange) {
                player.unregisterOnTimelineChangeListener(this);
            }
            mView.goStop();
            break;

        default:
            break;
        }
    }

    @Override
    public void onError(SbtPlayerException error) {
        // Any playback error leaves the controls in the stopped state.
        mView.goStop();
    }

    public void refreshViewState() {
        // Mode is set first, then the play state. Playing wins over merely started, and anything
        // else shows stop.
        if (player.isLiveMode()) {
            mView.goLive(NowPlayingService.identifyLiveStation());
        } else {
            mView.goOnDemand();
        }

        final boolean isPlaying = player.isPlaying();
        final boolean isStart = player.isStarted();

        if (isPlaying) {
            mView.goPlay();
        } else if (isStart) {
            mView.goPause();
        } else {
            mView.goStop();
        }
    }

    /**
     * Combines the four widget interfaces so the presenter updates them through one object.
     * Optional widgets are checked for null on each call, while vStandardControls is called
     * unchecked and must not be null.
     */
    private class AllViewControls implements Player.View.LiveOnDemandSwitch, Player.View.StandardControls,
            Player.View.FfRwControls, Player.View.PlayerBufferView {

        AllViewControls() {
        }

        @Override
        public void goLive(Station station) {
            if (vLiveOnDemandSwitch == null) {
                return;
            }
            vLiveOnDemandSwitch.goLive(station);
        }

        @Override
        public void goOnDemand() {
            if (vLiveOnDemandSwitch == null) {
                return;
            }
            vLiveOnDemandSwitch.goOnDemand();
        }

        @Override
        public void setSeekBkwdButtonEnabled(boolean enable) {
            if (vFfRwControls == null) {
                return;
            }
            vFfRwControls.setSeekBkwdButtonEnabled(enable);
        }

        @Override
        public void setSeekFrwdButtonEnabled(boolean enable) {
            if (vFfRwControls == null) {
                return;
            }
            vFfRwControls.setSeekFrwdButtonEnabled(enable);
        }

        @Override
        public void showLoadingIndicator(boolean show) {
            if (vPlayerBufferView == null) {
                return;
            }
            vPlayerBufferView.showLoadingIndicator(show);
        }

        //
        // StandardControls
        //

        @Override
        public void goPlay() {
            vStandardControls.goPlay();
        }

        @Override
        public void goPause() {
            vStandardControls.goPause();
        }

        @Override
        public void goStop() {
            vStandardControls.goStop();
        }

        @Override
        public void showDisabledPause() {
            vStandardControls.showDisabledPause();
        }
    }

}
