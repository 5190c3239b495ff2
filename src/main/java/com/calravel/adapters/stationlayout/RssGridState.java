/*
 * Async state for one RSS row: performRequest loads the segments for a station and layout through
 * the Model, with results typed for an RssHolder via AsyncExtra. Failures are logged and then
 * passed on as a successful null result.
 */
package com.calravel.adapters.stationlayout;

import androidx.annotation.NonNull;

import com.calravel.adapters.stationlayout.holders.RssHolder;
import com.calravel.async.AsyncExtra;
import com.calravel.commons.android.app.RequestException;
import com.calravel.model.Model;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.StationLayout;
import com.calravel.utils.LogUtils;

import java.util.List;

public class RssGridState extends AsyncExtra<List<Segment.ShortInfo>, RssHolder> {

    private static final String TAG = "RssGridState";
    private final Station mStation;
    public final StationLayout stationLayout;
    public int scrollDx;
    public int position;

    public RssGridState(@NonNull Station station, @NonNull StationLayout stationLayout) {
        mStation = station;
        this.stationLayout = stationLayout;
    }

    @Override
    protected List<Segment.ShortInfo> performRequest(Model model) {
        return model.loadSegments(mStation, stationLayout);
    }

    @Override
    public void onRequestFailure(RequestException e) {
        super.onRequestFailure(e);
        LogUtils.e(TAG, "Error while loading rss feed", e.getCause());
        // The base failure handling runs first, then the failure continues as a null success.
        // Receivers of the success path must therefore accept a null list.
        onRequestSuccess(null);
    }
}
