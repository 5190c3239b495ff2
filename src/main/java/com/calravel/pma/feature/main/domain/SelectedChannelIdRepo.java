/*
 * Stores the selected channel id and publishes each change as an Observable.
 */
package com.calravel.pma.feature.main.domain;

import io.reactivex.rxjava3.core.Observable;

public interface SelectedChannelIdRepo {
    int getSelectedChannelId();
    void setSelectedChannelId(int stationId);
    Observable<Integer> getUpdates();
}
