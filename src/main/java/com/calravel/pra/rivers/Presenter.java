package com.calravel.pra.rivers;

import com.solvevia.android.app.RequestException;
import com.solvevia.android.app.RequestListener;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.Station;
import com.calravel.model.rbm.data.StationLayout;
import com.calravel.model.rbm.data.StationLayouts;
import com.calravel.utils.CollectionUtils;

import java.util.Collections;
import java.util.List;

/**
 * Drives the rivers screen for one station, a single time. loadScreen clears the list and shows
 * the layouts returned by getLayoutPriorStationLayout. If the station has a news rivers layout, it
 * shows progress and asks the Interactor for that layout's segments. This presenter is itself the
 * request listener: success fills the list and failure shows a fixed message, and both hide
 * progress first.
 */
public class Presenter implements Rivers.Presenter, RequestListener<List<Segment.ShortInfo>> {
    private final Rivers.View mView;
    private final Rivers.Interactor mInteractor;
    private StationLayout mStationLayout;
    public boolean mLoaded;

    Presenter(Rivers.View view) {
        mView = view;
        mInteractor = new Interactor();
    }

    @Override public void loadScreen(Station station) {
        // Guards against reloading; mLoaded is set before any work, so a second call does nothing
        // even if the first found no rivers layout.
        if (mLoaded) {return;}
        mLoaded = true;
        // On the first call mStationLayout is still null, so the empty list is bound with no
        // layout.
        mView.setRiverItems(mStationLayout, Collections.emptyList());

        mView.showStaticStationLayouts(station, getLayoutPriorStationLayout(station));

        mStationLayout = station.findNewsRivers();
        // With no rivers layout, no request is made and progress is never shown.
        if (mStationLayout == null) {
            return;
        }
        mView.showProgress();
        mInteractor.loadNews(station, mStationLayout, this);
    }

    @Override public void onRequestFailure(RequestException e) {
        mView.hideProgress();
        mView.showError("News are unavailable now. Please try later or check your connection");
    }

    @Override public void onRequestSuccess(List<Segment.ShortInfo> result) {
        mView.hideProgress();
        // Uses the layout stored by loadScreen before the request started.
        mView.setRiverItems(mStationLayout, result);
    }

    public static List<StationLayout> getLayoutPriorStationLayout(Station station) {
        // CollectionUtils.filterFirst with the IS_NEWS_RIVERS predicate decides which layouts are
        // shown statically above the list.
        return CollectionUtils.filterFirst(station.getStationLayouts(), StationLayouts.IS_NEWS_RIVERS);
    }
}
