/*
 * Fetches the news segments for a station's rivers layout. loadNews wraps the station and layout
 * in a new NewsRequestTask and runs it with the given listener. The task's loadDataFromNetwork
 * asks the app-wide model for the segments. RequestTask controls how the result or failure reaches
 * the listener.
 */
package com.calravel.pra.rivers;

import com.solvevia.android.app.RequestListener;
import com.solvevia.android.app.RequestTask;
import com.calravel.App;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.Station;
import com.calravel.model.rbm.data.StationLayout;

import java.net.MalformedURLException;
import java.util.List;

class Interactor implements Rivers.Interactor {

    @Override public void loadNews(Station station, StationLayout stationLayout, RequestListener<List<Segment.ShortInfo>> listener) {
        new NewsRequestTask(station, stationLayout).execute(listener);
    }

    /**
     * A new task is built per call, so repeated loadNews calls each fetch again.
     */
    private static class NewsRequestTask extends RequestTask<List<Segment.ShortInfo>> {

        private final Station mStation;
        private final StationLayout mStationLayout;

        NewsRequestTask(Station station, StationLayout stationLayout) {
            mStation = station;
            mStationLayout = stationLayout;
        }

        /**
         * A MalformedURLException from the model propagates out to RequestTask instead of being
         * handled here.
         */
        @Override protected List<Segment.ShortInfo> loadDataFromNetwork() throws MalformedURLException {
            return App.ctx().model().loadSegments(mStation, mStationLayout);
        }
    }
}
