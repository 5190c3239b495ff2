/*
 * Keeps the selected channel id in memory in a single BehaviorSubject, which serves both as the
 * current value and as the update stream.
 */
package com.calravel.pma.feature.main.data;

import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.feature.main.domain.SelectedChannelIdRepo;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

public class SelectedChannelIdMem implements SelectedChannelIdRepo {

    /**
     * A BehaviorSubject replays its latest id to each new subscriber, so late observers get the
     * current selection at once; before the first set it holds no value.
     */
    private final BehaviorSubject<Integer> subj = BehaviorSubject.create();

    @Override
    public int getSelectedChannelId() {
        return LangUtils.intValue(subj.getValue());
    }

    @Override
    public void setSelectedChannelId(int stationId) {
        // Emits even when the id equals the current one, so subscribers can receive repeats.
        subj.onNext(stationId);
    }

    @Override
    public Observable<Integer> getUpdates() {
        return subj;
    }
}
