/*
 * Thin interactor over SelectedChannelIdRepo: execute writes a new selection and
 * getChannelIdUpdates returns the repository's stream unchanged, so a write made here reaches
 * every subscriber of that stream.
 */
package com.calravel.pma.feature.main.domain.interactor;

import com.calravel.pma.feature.main.domain.SelectedChannelIdRepo;

import io.reactivex.rxjava3.core.Observable;

public class SelectChannelUseCase {

    private final SelectedChannelIdRepo selectedChannelIdRepo;

    public SelectChannelUseCase(SelectedChannelIdRepo selectedChannelIdRepo) {
        this.selectedChannelIdRepo = selectedChannelIdRepo;
    }

    public void execute(int stationId) {
        selectedChannelIdRepo.setSelectedChannelId(stationId);
    }

    public Observable<Integer> getChannelIdUpdates() {
        return selectedChannelIdRepo.getUpdates();
    }
}
