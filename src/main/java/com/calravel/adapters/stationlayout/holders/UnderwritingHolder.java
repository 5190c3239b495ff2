/*
 * Displays a station's underwriting for one station layout; the inflated root view is itself the
 * UnderwritingWebView. update() stores the layout and loads the model's underwriting with
 * updateHeights false. When the row attaches and the station's refresh delay is positive,
 * Scheduler periodically runs mViewUpdater, which reloads the same layout with updateHeights true.
 * onPause and onResume do nothing.
 */
package com.calravel.adapters.stationlayout.holders;

import android.content.Context;
import android.view.ViewGroup;

import com.calravel.App;
import com.calravel.R;
import com.calravel.adapters.stationlayout.HolderContext;
import com.calravel.adapters.stationlayout.ListItem;
import com.calravel.commons.android.app.Scheduler;
import com.calravel.model.StationLayouts;
import com.calravel.pma.core.view.Holder;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.StationLayout;
import com.calravel.rbm.data.Underwriting;
import com.calravel.view.UnderwritingWebView;

public class UnderwritingHolder extends Holder {
    private static final String  TAG = UnderwritingHolder.class.getName();

    final Station mStation;

    final UnderwritingWebView mAdView;

    StationLayout stationLayout;

    public UnderwritingHolder(ViewGroup parent, HolderContext holderContext) {
        super(R.layout.item_live_underwriting, parent);

        // The item_live_underwriting layout must have an UnderwritingWebView as its root for this
        // cast.
        mAdView = (UnderwritingWebView) itemView;
        mStation = holderContext.station;
    }

    @Override
    public void update(ListItem<StationLayout> item) {
        stationLayout = item.value;
        setUnderwriting(false);
    }

    @Override
    protected void onAttachedToWindow() {
        setupScheduler();
    }

    private void setupScheduler() {
        final long refreshUnderwritingDelayInMillis = mStation.getRefreshUnderwritingDelayMillis();

        // A zero or negative delay turns periodic refresh off; otherwise the first run and the
        // period both use the delay.
        if (refreshUnderwritingDelayInMillis > 0) {
            Scheduler scheduler = Scheduler.getDefault();
            Context context = itemView.getContext();
            scheduler.schedulePeriodically(
                context,
                mViewUpdater,
                mViewUpdater,
                refreshUnderwritingDelayInMillis,
                refreshUnderwritingDelayInMillis);
        }
    }

    private void setUnderwriting(boolean updateHeights) {
        // Reads stationLayout, so update() must run before a scheduled refresh.
        Underwriting underwriting = App.ctx().model().getUnderwriting(mStation, stationLayout);
        mAdView.setUnderwriting(underwriting, StationLayouts.getNameForAnalytic(stationLayout), updateHeights);
    }

    /**
     * A single instance held in a field, so every schedule call passes the same Runnable.
     */
    private final Runnable mViewUpdater = () -> setUnderwriting(true);

    public void onPause() {
    }

    public void onResume() {
    }
}
