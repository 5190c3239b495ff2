/*
 * Turns each selected channel id into the pledge icon tint: the id is looked up as a station
 * configuration, that configuration's donate button tint is read, and the color is pushed to
 * LiveData. The subscription starts at construction and ends in onCleared.
 */
package com.calravel.pma.feature.main.presenter;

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
public class PledgeIconViewModel extends ViewModel {

    private final MutableLiveData<Integer> pledgeIconColorUpdates = new MutableLiveData<>();
    private final Disposable listeningToChannelSelections;


    @Inject
    public PledgeIconViewModel(SelectedChannelIdRepo channelIdRepo, ConfigurationRepo configRepo) {
        // With the in-memory repository bound in MainModule, which replays its latest id, a
        // channel chosen before this view model existed still produces a color right away.
        listeningToChannelSelections = channelIdRepo.getUpdates()
                .map(configRepo::getConfigurationForStation)
                .map(Configuration::getDonateBtnTintColor)
                .subscribe(pledgeIconColorUpdates::setValue);
    }

    public LiveData<Integer> getPledgeIconColorUpdates() {
        return pledgeIconColorUpdates;
    }

    /**
     * Stops the chain so the shared repository no longer holds this view model through its
     * LiveData.
     */
    @Override
    protected void onCleared() {
        listeningToChannelSelections.dispose();
    }
}
