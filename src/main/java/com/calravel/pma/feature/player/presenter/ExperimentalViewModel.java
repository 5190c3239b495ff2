/*
 * Exposes the live player type choice to a screen. The constructor reads the installed type once
 * into LiveData, and selectPlayer writes a new type through ChangeLivePlayerUseCase.
 */
package com.calravel.pma.feature.player.presenter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.calravel.pma.feature.player.entity.LivePlayerFactoryType;
import com.calravel.pma.feature.player.interactor.ChangeLivePlayerUseCase;

import dagger.hilt.android.lifecycle.HiltViewModel;

import javax.inject.Inject;

@HiltViewModel
public class ExperimentalViewModel extends ViewModel {

    private MutableLiveData<LivePlayerFactoryType> currentPlayerType = new MutableLiveData<>();
    private final ChangeLivePlayerUseCase changeLivePlayerUseCase;

    @Inject
    public ExperimentalViewModel(ChangeLivePlayerUseCase changeLivePlayerUseCase) {
        this.changeLivePlayerUseCase = changeLivePlayerUseCase;
        // When no known factory is installed, the LiveData holds no value, so observers are not
        // called until something sets it.
        changeLivePlayerUseCase.getCurrentLivePlayer().ifPresent(currentPlayerType::setValue);
    }

    public void selectPlayer(LivePlayerFactoryType livePlayerFactoryType) {
        // Only the global player setting changes here; currentPlayerType keeps the value read at
        // construction.
        changeLivePlayerUseCase.execute(livePlayerFactoryType);
    }

    public LiveData<LivePlayerFactoryType> getCurrentPlayerType() {
        return currentPlayerType;
    }
}
