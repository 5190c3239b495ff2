/*
 * Connects a Player.View to the app-wide audio service from App.getAudioService. View actions
 * become service calls, and service callbacks become view state changes. onViewLifecycleStart and
 * onViewLifecycleStop must bracket the view's visible life, because they add and remove this
 * presenter as player listener, callback and timeline listener. mListenToTimelineChange gates
 * timeline registration, which also happens when playback starts and is dropped on stop.
 */
package com.calravel.pra.player;

import androidx.annotation.Nullable;

import com.calravel.App;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.Station;
import com.calravel.player.legacy.AudioServiceStatus;
import com.calravel.player.legacy.PlayerListener;
import com.calravel.pra.nowplaying.model.NowPlayingService;
import com.calravel.pra.player.service.IAudioService;

public class PlayerControlPresenter implements Player.Presenter, IAudioService.OnTimelineChangeListener, IAudioService.Callback, PlayerListener {

    private static final String TAG = "PlayerControlPresenter";

    private final Player.View mView;

    public static final int SKIP_BACKWARD_IN_SECONDS = 10;
    public static final int SKIP_FORWARD_IN_SECONDS = 30;

    /**
     * True between lifecycle start and stop unless listenToTimelineChange overrides it. It is
     * checked before each timeline registration and before the STOPPED unregistration.
     */
    private boolean mListenToTimelineChange;

    public PlayerControlPresenter(Player.View view) {
        mView = view;
    }

    @Override
    public void doTogglePlayPause() {
        IAudioService service = App.getAudioService();
        // Three-way choice: playing pauses, paused resumes, and anything else starts fresh
        // playback. Only the fresh start also has to subscribe to timeline updates.
        if (service.isPlaying()) {
            service.pause();
        } else if (service.isPaused()) {
            service.resume();
        } else {
            service.play();
            if (mListenToTimelineChange) {
                service.registerOnTimelineChangeListener(this);
            }
        }
    }

    @Override
    public void doStop() {
        App.getAudioService().stop();
    }

    @Override
    public void doSwitchToLive() {
        // Sends the current station back with the boolean flag true to switch it to live.
        App.getAudioService().setLiveData(App.getAudioService().getStation(), true);
    }

    @Override
    public void doForward() {
        App.getAudioService().seekRelative(SKIP_FORWARD_IN_SECONDS);
    }

    @Override
    public void doBackward() {
        App.getAudioService().seekRelative(-SKIP_BACKWARD_IN_SECONDS);
    }

    @Override
    public void onViewLifecycleStart() {
        // The view is brought up to date before listeners are added, so it reflects the current
        // state without waiting for the next event.
        refreshViewState();
        App.getAudioService().addPlayerListener(this);
        App.getAudioService().addCallback(this);
        mListenToTimelineChange = true;
        if (App.getAudioService().isStarted()) {
            // Timeline events only apply to started playback. Otherwise registration waits for
            // doTogglePlayPause or a START_PLAYING status.
            App.getAudioService().registerOnTimelineChangeListener(this);
        }
    }

    @Override
    public void onViewLifecycleStop() {
        App.getAudioService().removePlayerListener(this);
        App.getAudioService().removeCallback(this);
        mListenToTimelineChange = false;
        App.getAudioService().unregisterOnTimelineChangeListener(this);
    }

    @Override
    public void listenToTimelineChange(boolean value) {
        mListenToTimelineChange = value;
    }

    @Override
    public void onTimelineChange(int currentPos, boolean currentPosChanged,
                                 int maxPos, boolean maxPosChanged,
                                 int availablePos, boolean availablePosChanged) {
        if (currentPosChanged) {
            mView.setSeekCurrentPos(currentPos);
        }

        if (maxPosChanged) {
            mView.setSeekMaxPos(maxPos);
        }

        if (availablePosChanged) {
            mView.setSeekAvailablePos(availablePos);
        }

        // Remaining time is shown as a negative number. On demand, current 50 and max 300 give
        // -250. In live mode it is measured against the available end, so current 50 and available
        // 120 give -70.
        if (availablePosChanged || currentPosChanged) {
            boolean isLiveMode = App.getAudioService().isLiveMode();
            if (isLiveMode) {
                // in live mode the time is shown as a negative offset from the available end
                int difference = currentPos - availablePos;
                mView.showRemainingTime(difference);
            } else {
                int remaining = currentPos - maxPos;
                mView.showRemainingTime(remaining);
                mView.showPassedTime(currentPos);
            }
            // A skip button is enabled only when its jump fits. Backward needs current above 10,
            // so a current of 10 disables it. Forward needs more than 30 left before the available
            // end, so 120 - 50 = 70 enables it.
            mView.setSeekBkwdButtonEnabled(currentPos > SKIP_BACKWARD_IN_SECONDS);
            mView.setSeekFrwdButtonEnabled(availablePos - currentPos > SKIP_FORWARD_IN_SECONDS);
        }
    }

    @Override
    public void onCompletion() {
        // NOP
    }

    @Override
    public void onSwitchToLive(Station station) {
        mView.goLive(NowPlayingService.identifyLiveStation());
    }

    @Override
    public void onSwitchToOnDemand(Segment segment) {
        mView.goOnDemand(segment);
    }

    @Override
    public void onPrerollStarted() {
        mView.showDisabledPause();
    }

    @Override
    public void onStart() {
        mView.goStart();
    }

    @Override
    public void onBufferingUpdate(int percent) {
        mView.setBufferProgress(percent);
    }

    @Override
    public void onStatusUpdated(AudioServiceStatus status, long payload) {
        switch (status) {
            case START_PLAYING:
                // Payload 0 is treated as a fresh start, which also subscribes to timeline
                // updates. Any other payload is shown as a resume.
                if (payload == 0) {
                    mView.goPlay();
                    if (mListenToTimelineChange) {
                        App.getAudioService().registerOnTimelineChangeListener(this);
                    }
                } else {
                    mView.goResume();
                }
                break;
            case PAUSED:
                mView.goPause();
                break;
            case STOPPED:
                if (mListenToTimelineChange) {
                    App.getAudioService().unregisterOnTimelineChangeListener(this);
                }
                mView.goStop();
                break;
        }
    }

    @Override
    public void onError(@Nullable Object errorInfo) {
        // Errors show the stopped state but leave the timeline listener registered.
        mView.goStop();
    }

    public void refreshViewState() {
        // Sets the mode first (live station or current on-demand segment), then the play state:
        // playing shows play, started but not playing shows pause, and anything else shows stop.
        if (App.getAudioService().isLiveMode()) {
            mView.goLive(NowPlayingService.identifyLiveStation());
        } else {
            mView.goOnDemand(App.getAudioService().getSegment());
        }

        boolean isPlaying = App.getAudioService().isPlaying();
        boolean isStarted = App.getAudioService().isStarted();
        if (isPlaying) {
            mView.goPlay();
        } else if (isStarted) {
            mView.goPause();
        } else {
            mView.goStop();
        }

    }

}
