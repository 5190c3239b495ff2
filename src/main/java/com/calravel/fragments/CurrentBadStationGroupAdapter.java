/*
 * Builds and refreshes the per-station views of a station group, chosen by StationViewType: a
 * vertical RecyclerView of station layouts, a PBS schedule grid, or a news-rivers view. createView
 * makes only the RecyclerView shell, and for the grid and news-rivers types it returns null, so
 * updateView supplies those views. updateView keeps one StationLayoutAdapter and one
 * NewsRiversView per position in sparse arrays, so later updates of that position reuse them.
 * clear, onResume and onPause pass lifecycle calls to the cached layout adapters, and clear also
 * marks the cached news rivers as not loaded.
 */
package com.calravel.fragments;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calravel.adapters.stationlayout.StationLayoutAdapter;
import com.calravel.model.entity.StationGroup;
import com.calravel.model.rbm.data.Station;
import com.calravel.model.rbm.data.StationLayout;
import com.calravel.pra.pbs.schedule.grid.PbsScheduleGridStationLayoutView;
import com.calravel.pra.rivers.NewsRiversView;
import com.calravel.pra.rivers.Presenter;

/**
 * Adapter that builds the views of a station group: lists of {@link StationLayout} views,
 * {@link PbsScheduleGridStationLayoutView} grids and news rivers.
 */
public class CurrentBadStationGroupAdapter extends StationGroupAdapter {
                     /**
                      * Initial capacity of the per-position adapter cache; it only sizes the
                      * SparseArray and puts no limit on how many positions can be cached.
                      */
                     public static final int AVG_STATION_NUMBER = 6;
                     /**
                      * NewsRiversView per station position, created on the first update of that
                      * position and reused after that; clear() resets their presenters' loaded
                      * flag but keeps the views in this cache.
                      */
                     private final SparseArray<NewsRiversView> mNewsRivers;
                     /**
                      * StationLayoutAdapter per station position, so a RecyclerView updated again
                      * for the same position gets back the same adapter and its state.
                      */
                     private final SparseArray<StationLayoutAdapter> stationLayoutAdapters = new SparseArray<>(AVG_STATION_NUMBER);

                     public CurrentBadStationGroupAdapter(Context context, StationGroup group) {
        super(context, group);
        initializeArrays();
        mNewsRivers = new SparseArray<>();
    }

                     private void initializeArrays() {
        stationLayoutAdapters.clear();
    }

    @Override
    protected View createView(StationViewType stationViewType, int position, ViewGroup parent) {
        Station station = getItem(position);
        View result;

        // Any type outside the three handled cases ends in an IllegalStateException instead of a
        // null view.
        switch (stationViewType) {
            case LIST_OF_LAYOUTS:
                result = createStationLayoutsListView(station);
                break;
            case SINGLE_PBS_SCHEDULE_GRID:
                result = createPbsGridView(station);
                break;
            case NEWS_RIVERS:
                // No view is built here; for this type updateView returns a NewsRiversView taken
                // from, or added to, the per-position cache.
                result = null;
                break;
            default:
                throw new IllegalStateException("View creation is not defined for \"" + stationViewType + "\".");
        }

        return result;
    }

    @Override
    protected View updateView(StationViewType viewType, int position, View view, ViewGroup parent) {
        Station station = getItem(position);
        View result;

        switch (viewType) {
            case LIST_OF_LAYOUTS:
                result = updateStationLayoutsListView(view, position, station);
                break;
            case SINGLE_PBS_SCHEDULE_GRID:
                result = updatePbsGridView(view, station);
                break;
            case NEWS_RIVERS:
                // News rivers come from the position cache, so the incoming view argument is not
                // used for this type.
                result = updateNewsRiversViewWithHotfixCache(position, station);
                break;
            default:
                throw new IllegalStateException("View updating is not defined for \"" + viewType + "\".");
        }

        return result;
    }

                     private View createStationLayoutsListView(Station station) {
        RecyclerView recyclerView = new RecyclerView(getContext());
        // A LinearLayoutManager made with only a context lays the items out vertically; the
        // adapter is attached later, in updateStationLayoutsListView.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        return recyclerView;
    }

                     private View updateStationLayoutsListView(View view, int position, Station station) {
        RecyclerView recyclerView = (RecyclerView) view;
        // The view must be the RecyclerView from createStationLayoutsListView or the cast fails.
        // On the first update of a position a new adapter is made and cached; later updates
        // reattach the cached one, and the station passed in is then not used.
        StationLayoutAdapter stationLayoutAdapter = stationLayoutAdapters.get(position);
        if (stationLayoutAdapter == null) {
            stationLayoutAdapter = createStationLayoutListAdapter(station);
            stationLayoutAdapters.put(position, stationLayoutAdapter);
        }
        recyclerView.setAdapter(stationLayoutAdapter);
        // Keeps at most one off-screen item view cached per list.
        recyclerView.setItemViewCacheSize(1);
        return recyclerView;
    }

                     private StationLayoutAdapter createStationLayoutListAdapter(Station station) {
        return new StationLayoutAdapter(getContext(), station);
    }

    private View createPbsGridView(Station station) {
        // The grid view is built in updatePbsGridView.
        return null;
    }

    private View updatePbsGridView(View view, Station station) {
        // findGridSchedule must return a layout for this view type, because its result is used
        // without a check. A new grid view is built on every update, and the view passed in is
        // ignored.
        StationLayout stationLayout = station.findGridSchedule();

        return new PbsScheduleGridStationLayoutView(getContext(),
                stationLayout.getPbsScheduleKey(), stationLayout.getFirstParsedPbsChannelId(),
                station.getId())
                .withExtraLayouts(station)
                .prepareView(null, null);
    }

                     private View createNewsRiversView() {
        return new NewsRiversView(getContext());
    }

                     private View updateNewsRiversView(View view, Station station) {
        NewsRiversView newsRiversView = (NewsRiversView) view;
        newsRiversView.updateWith(station);
        return view;
    }

                     /**
                      * Looks up the river for this position, creating and caching one on first
                      * use, then refreshes it with the station on every call.
                      */
                     private View updateNewsRiversViewWithHotfixCache(int position, Station station) {
        NewsRiversView river = mNewsRivers.get(position);
        if (river == null) {
            river = (NewsRiversView) createNewsRiversView();
            mNewsRivers.put(position, river);
        }

        river.updateWith(station);

        return river;
    }

    /**
     * Pauses and drops the cached adapter for one position, so the next update of that position
     * builds a new adapter; a position with nothing cached is left as it is.
     */
    public void clear(int position) {
        StationLayoutAdapter stationLayoutAdapter = stationLayoutAdapters.get(position);
        if (stationLayoutAdapter != null) {
            stationLayoutAdapter.onPause();
        }
        stationLayoutAdapters.delete(position);
    }

    /**
     * Pauses every cached layout adapter before emptying that cache, then sets mLoaded to false on
     * each cached river's presenter; the river views stay cached, so a later update of the same
     * position reuses them.
     */
    public void clear() {
        for (int i = 0, size = stationLayoutAdapters.size(); i < size; i++) {
            StationLayoutAdapter layoutAdapter = stationLayoutAdapters.valueAt(i);
            if (layoutAdapter != null) {
                layoutAdapter.onPause();
            }
        }
        stationLayoutAdapters.clear();

        for (int i = 0, size = mNewsRivers.size(); i < size; i++) {
            NewsRiversView river = mNewsRivers.valueAt(i);
            if (river != null) {
                Presenter presenter = river.mPresenter;
                if (presenter != null) {
                    presenter.mLoaded = false;
                }
            }
        }
    }

    /**
     * Resumes every cached layout adapter; positions that were never updated have no adapter and
     * get no call.
     */
    public void onResume() {
        for (int i = 0, size = stationLayoutAdapters.size(); i < size; i++) {
            StationLayoutAdapter layoutAdapter = stationLayoutAdapters.valueAt(i);
            if (layoutAdapter != null) {
                layoutAdapter.onResume();
            }
        }
    }

    /**
     * Pauses every cached layout adapter but keeps them cached, unlike clear().
     */
    public void onPause() {
        for (int i = 0, size = stationLayoutAdapters.size(); i < size; i++) {
            StationLayoutAdapter layoutAdapter = stationLayoutAdapters.valueAt(i);
            if (layoutAdapter != null) {
                layoutAdapter.onPause();
            }
        }
    }
}
