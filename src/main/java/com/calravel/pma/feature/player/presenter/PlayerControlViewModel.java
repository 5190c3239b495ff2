/*
 * Supplies the foreground and background colors of the collapsed player's play button for the
 * selected channel. The constructor subscribes to selected-channel updates, and each channel id is
 * looked up in ConfigurationRepo before both colors are posted to LiveData. The subscription lasts
 * as long as the ViewModel and is disposed in onCleared.
 */
package com.calravel.pma.feature.player.presenter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.calravel.pma.feature.main.domain.Configuration;
import com.calravel.pma.feature.main.domain.ConfigurationRepo;
import com.calravel.pma.feature.main.domain.SelectedChannelIdRepo;

import dagger.hilt.android.lifecycle.HiltViewModel;

import io.reactivex.rxjava3.disposables.Disposable;

import javax.inject.Inject;

@HiltViewModel
public class PlayerControlViewModel extends ViewModel {
    private final ConfigurationRepo configurationRepo;

    private final MutableLiveData<Integer> collapsedBtnFgColor;
    private final MutableLiveData<Integer> collapsedBtnBgColor;
    private final Disposable listeningToChannelSelections;

    @Inject
    public PlayerControlViewModel(SelectedChannelIdRepo selectedChannelIdRepo, ConfigurationRepo configurationRepo) {
        this.configurationRepo = configurationRepo;
        collapsedBtnFgColor = new MutableLiveData<>();
        collapsedBtnBgColor = new MutableLiveData<>();
        // Subscribing in the constructor means colors can arrive before any observer is attached;
        // LiveData keeps the latest value for observers that attach later.
        listeningToChannelSelections = selectedChannelIdRepo.getUpdates()
                .subscribe(this::onChannelSelected);
    }

    public LiveData<Integer> getCollapsedBtnFgColor() {
        return collapsedBtnFgColor;
    }

    public LiveData<Integer> getCollapsedBtnBgColor() {
        return collapsedBtnBgColor;
    }

    private void onChannelSelected(int channelId) {
        Configuration configuration = configurationRepo.getConfigurationForStation(channelId);

        int fgColor = configuration.getPlayerCompressedPlayBtnFgColor();
        int bgColor = configuration.getPlayerCompressedPlayBtnBgColor();

        // postValue rather than setValue, because the emitting thread is not fixed here and
        // postValue may be called from any thread.
        collapsedBtnFgColor.postValue(fgColor);
        collapsedBtnBgColor.postValue(bgColor);
    }

    @Override
    protected void onCleared() {
        listeningToChannelSelections.dispose();
    }
}
