/*
 * Bridges the channel-selection stream into LiveData for the UI. It subscribes in its constructor,
 * forwards every emitted id to a MutableLiveData, and disposes the subscription in onCleared.
 * Selecting a channel goes through the use case, and the new id comes back through that same
 * subscription.
 */
package com.calravel.pma.feature.main.presenter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.calravel.pma.feature.main.domain.interactor.SelectChannelUseCase;

import io.reactivex.rxjava3.disposables.Disposable;

public class ChannelSelectorViewModel extends ViewModel {

    private final SelectChannelUseCase selectChannelUseCase;
    private final Disposable listeningToUpdates;

    private MutableLiveData<Integer> selectedStationId;


    public ChannelSelectorViewModel(SelectChannelUseCase selectChannelUseCase) {
        this.selectChannelUseCase = selectChannelUseCase;
        selectedStationId = new MutableLiveData<>();
        listeningToUpdates = selectChannelUseCase.getChannelIdUpdates()
                .subscribe(this::onChannelSelected);
    }


    public LiveData<Integer> getChannelIdSelectionUpdates() {
        return selectedStationId;
    }

    /**
     * Leaves the LiveData alone; the new id reaches it only through the repository stream.
     */
    public void doSelectChannel(int stationId) {
        selectChannelUseCase.execute(stationId);
    }

    @Override
    protected void onCleared() {
        listeningToUpdates.dispose();
    }


    /**
     * postValue hands the value to the main thread, so ids emitted on any thread are accepted;
     * several posts before that thread runs collapse to the last id.
     */
    private void onChannelSelected(int id) {
        selectedStationId.postValue(id);
    }

}
