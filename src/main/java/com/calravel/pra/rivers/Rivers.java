/*
 * Contracts for the rivers screen. The View displays items, errors, static layouts and, through
 * WithProgress, progress. The Presenter takes a station to load. The Interactor fetches segments
 * for a layout and reports them to a RequestListener. The Presenter sits between the other two.
 */
package com.calravel.pra.rivers;

import com.solvevia.android.app.RequestListener;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.Station;
import com.calravel.model.rbm.data.StationLayout;
import com.calravel.pra.common.mvp.WithProgress;

import java.util.List;

public interface Rivers {

    interface Presenter {
        void loadScreen(Station station);
    }

    interface View extends WithProgress {
        /**
         * Items may be empty, and stationLayout may be null when the Presenter clears the list on
         * its first load.
         */
        void setRiverItems(StationLayout stationLayout, List<Segment.ShortInfo> items);

        void showError(String errorMessage);

        void showStaticStationLayouts(Station station, List<StationLayout> stationLayouts);
    }

    interface Interactor {
        void loadNews(Station station, StationLayout stationLayout, RequestListener<List<Segment.ShortInfo>> listener);
    }
}
