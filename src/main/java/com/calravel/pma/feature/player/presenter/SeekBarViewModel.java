/*
 * Exposes the seek bar's position, range, label values and text color to the view as LiveData, fed
 * by the audio service player and by the selected channel. Channel selections are mapped through
 * the station configuration to a text color for the life of the view model. startListen adds a
 * player callback whose state changes move the bar between disabled, paused and enabled and seed
 * or reset the values. While listening is on, the timeline listener is registered on play and
 * unregistered on idle or end, and it pushes the current, max and available positions. onCleared
 * disposes only the channel subscription, so stopListen is what detaches both from the player.
 */
package com.calravel.pma.feature.player.presenter;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.calravel.App;
import com.calravel.player.SbtPlayer;
import com.calravel.player.SbtPlayerException;
import com.calravel.pma.feature.main.domain.Configuration;
import com.calravel.pma.feature.main.domain.ConfigurationRepo;
import com.calravel.pma.feature.main.domain.SelectedChannelIdRepo;
import com.calravel.pma.feature.player.interactor.CanSeekCurrentLiveContentUseCase;
import com.calravel.pra.player.Player;

import dagger.hilt.android.lifecycle.HiltViewModel;

import io.reactivex.rxjava3.disposables.Disposable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Inject;

@HiltViewModel
public class SeekBarViewModel extends ViewModel {
    /**
     * Source-only IntDef, so lint checks values handed around as seek bar states while the
     * LiveData itself still holds a plain Integer.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SEEK_BAR_STATE_DISABLED, SEEK_BAR_STATE_PAUSED, SEEK_BAR_STATE_ENABLED})
    public @interface SeekBarState {
    }

    public static final int SEEK_BAR_STATE_DISABLED = 0;
    public static final int SEEK_BAR_STATE_PAUSED = 1;
    public static final int SEEK_BAR_STATE_ENABLED = 2;

    public final MutableLiveData<Integer> seekBarState = new MutableLiveData<>();
    public final MutableLiveData<Long> seekCurrentPos = new MutableLiveData<>();
    public final MutableLiveData<Long> seekMaxPos = new MutableLiveData<>();
    public final MutableLiveData<Long> seekAvailablePos = new MutableLiveData<>();
    public final MutableLiveData<Long> rightText = new MutableLiveData<>();
    public final MutableLiveData<Long> leftText = new MutableLiveData<>();
    public final MutableLiveData<Integer> seekTextColor = new MutableLiveData<>();

    private final Player player;

    /**
     * Set by startListen and stopListen; goPlay registers the timeline listener only while this is
     * true, and the IDLE and ENDED branch unregisters it only while this is true.
     */
    private boolean mListenToTimelineChange;

    private Player.OnTimelineChangeListener onTimelineChangeListener;

    private final Disposable listeningToChannelSelections;

    public void setListenToTimelineChange(boolean value) {
        mListenToTimelineChange = value;
    }


    @Inject
    SeekBarViewModel(SelectedChannelIdRepo channelIdRepo, ConfigurationRepo configurationRepo) {
        // Each emitted channel id is resolved to its station configuration and then to a color,
        // which is posted to seekTextColor until onCleared disposes the subscription.
        listeningToChannelSelections = channelIdRepo.getUpdates()
                .map(configurationRepo::getConfigurationForStation)
                .map(Configuration::getPlayerExpandedSeekbarTextColor)
                .subscribe(seekTextColor::setValue);
        player = App.getAudioService();
        onTimelineChangeListener = (currentMs, currentChanged, maxMs, durationChanged, availableMs, availableChanged) -> {
            if (!CanSeekCurrentLiveContentUseCase.isPlayingHls(player)) {
                if (currentChanged) {
                    seekCurrentPos.setValue(currentMs);
                }
                if (durationChanged) {
                    seekMaxPos.setValue(maxMs);
                }
                if (availableChanged) {
                    seekAvailablePos.setValue(availableMs);
                }
                // In live mode, with currentMs 50000 and availableMs 60000, rightText is -10000;
                // on demand, with currentMs 30000 and maxMs 120000, rightText is -90000 and
                // leftText is 30000.
                if (availableChanged || currentChanged) {
                    if (player.isLiveMode()) {
                        rightText.setValue(currentMs - availableMs);
                    } else {
                        rightText.setValue(currentMs - maxMs);
                        leftText.setValue(currentMs);
                    }
                }
            } else {
                // When isPlayingHls returns true, the reported values are ignored and the bar is
                // pinned to 1 of 1 with fixed label values.
                seekCurrentPos.setValue(1L);
                seekMaxPos.setValue(1L);
                seekAvailablePos.setValue(1L);
                leftText.setValue(-1L);
                rightText.setValue(0L);
            }
        };
    }

    @Override
    protected void onCleared() {
        // The player callback and timeline listener are not removed here; only stopListen does
        // that.
        listeningToChannelSelections.dispose();
    }

    private Player.Callback playerCallbacks = new Player.Callback() {
        @Override
        public void onPlayerStateChanged(@NonNull SbtPlayer.PlaybackState state, boolean playWhenReady) {
            switch (state) {
                case PREPARING:
                    goStart();
                    break;
                case READY:
                    if (playWhenReady)
                        goPlay();
                    else
                        goPause();
                    break;
                case IDLE:
                case ENDED:
                    // Unregistering is skipped when listening is off, since in that case goPlay
                    // never registered the listener.
                    if (mListenToTimelineChange) {
                        player.unregisterOnTimelineChangeListener(onTimelineChangeListener);
                    }
                    goStop();
                    break;
            }
        }

        @Override
        public void onError(@NonNull SbtPlayerException e) {
            goStop();
        }

    };
    private void goStart() {
    }

    private void goPlay() {
        if (player.isLiveMode()) {
            goLive();
            // Live mode sets rightText to 0 on play and leftText to -1 in goLive; later timeline
            // updates then overwrite rightText with current minus available.
            rightText.setValue(0L);
        } else {
            goOnDemand();
        }

        if (mListenToTimelineChange) {
            player.registerOnTimelineChangeListener(onTimelineChangeListener);
        }
        seekBarState.setValue(SEEK_BAR_STATE_ENABLED);

    }

    private void goOnDemand() {
        seekMaxPos.setValue(player.getDuration());
    }

    private void goLive() {
        seekMaxPos.setValue(player.getDuration());
        leftText.setValue(-1L);
    }

    private void goPause() {
        seekBarState.setValue(SEEK_BAR_STATE_PAUSED);
    }

    private void goStop() {
        seekBarState.setValue(SEEK_BAR_STATE_DISABLED);
        rightText.setValue(-1L);
        seekCurrentPos.setValue(0L);
        // Live mode also zeroes the available and max positions, while on-demand mode keeps its
        // duration and only resets leftText.
        if (player.isLiveMode()) {
            seekAvailablePos.setValue(0L);
            seekMaxPos.setValue(0L);
        } else {
            leftText.setValue(-1L);
        }
    }

    public void startListen() {
        mListenToTimelineChange = true;
        // If playback is already under way, no READY callback may come to trigger goPlay, so the
        // listener is registered at once.
        if (player.isStarted()) {
            player.registerOnTimelineChangeListener(onTimelineChangeListener);
        }
        player.addCallback(playerCallbacks);
    }

    public void stopListen() {
        mListenToTimelineChange = false;
        player.unregisterOnTimelineChangeListener(onTimelineChangeListener);
        player.removeCallback(playerCallbacks);
    }
}
