/*
 * Adapts a StationGroup to the Adapter interface for StationGroupView, one view per station. Each
 * station is classified into one of three view types, whose ordinal the host uses to cache views
 * and pass them back as convertView. getView creates a view only when none is given and always
 * runs the matching update step. For layout-list stations it keeps one StationLayoutAdapter per
 * position in a sparse array. The host must forward lifecycle through onResume, onPause and the
 * clear methods so those adapters are resumed, paused and dropped.
 */
package com.calravel.pma.core.view;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Objects;
import com.calravel.commons.lang.LangUtils;
import com.calravel.model.entity.StationGroup;
import com.calravel.pma.feature.pbs.tvss.ui.grid.PbsScheduleGridStationLayoutView;
import com.calravel.pma.feature.rivers.view.NewsRiversView;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.StationLayout;

public class CurrentBadStationGroupAdapter implements Adapter {

    /**
     * Initial capacity of the per-position adapter cache, not a limit.
     */
    public static final int AVG_STATION_NUMBER = 6;

    public enum StationViewType {
        LIST_OF_LAYOUTS,
        SINGLE_PBS_SCHEDULE_GRID,
        NEWS_RIVERS
    }

    private final Context mContext;
    private final StationGroup mStationGroup;
    private final DataSetObservable mObservable;
    /**
     * Keyed by station position, not station id, so an entry belongs to whatever station sits at
     * that position.
     */
    private final SparseArray<StationLayoutAdapter> stationLayoutAdapters = new SparseArray<>(AVG_STATION_NUMBER);

    public CurrentBadStationGroupAdapter(Context context, StationGroup stationGroup) {
        LangUtils.require(context != null, "Context can't be null.");
        LangUtils.require(stationGroup != null, "Station group can't be null.");

        mContext = context;
        mStationGroup = stationGroup;
        mObservable = new DataSetObservable();
        stationLayoutAdapters.clear();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    @Override
    public int getCount() {
        return mStationGroup.getTotalCount();
    }

    @Override
    public Station getItem(int position) {
        return mStationGroup.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the station, which lets hasStableIds report true.
        return getItem(position).getId();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final StationViewType type = getStationViewType(position);
        // A given convertView is assumed to match type, as the host caches views by
        // getItemViewType.
        View view = convertView == null ? createView(type, position, parent) : convertView;
        return updateView(type, position, view, parent);
    }

    @Override
    public int getItemViewType(int position) {
        // Ordinals run 0 to 2, inside the range set by getViewTypeCount's value of 3.
        return getStationViewType(position).ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return StationViewType.values().length;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    /**
     * Checks run in order: a station with no layouts is a list, and news rivers win over a grid
     * schedule, e.g. a station with both gets NEWS_RIVERS. Anything else falls back to a list.
     */
    protected StationViewType getStationViewType(int position) {
        Station station = getItem(position);

        if (station.getStationLayouts().isEmpty()) {
            return StationViewType.LIST_OF_LAYOUTS;
        }

        if (station.containsNewsRivers()) {
            return StationViewType.NEWS_RIVERS;
        } else if (station.containsGridSchedule()) {
            return StationViewType.SINGLE_PBS_SCHEDULE_GRID;
        } else {
            return StationViewType.LIST_OF_LAYOUTS;
        }
    }

    protected View createView(StationViewType viewType, int position, ViewGroup parent) {
        Station station = getItem(position);
        switch (viewType) {
            case LIST_OF_LAYOUTS:
                return createStationLayoutsListView(station);
            case SINGLE_PBS_SCHEDULE_GRID:
                return createPbsGridView(station);
            case NEWS_RIVERS:
                return createNewsRiversView();
            default:
                throw new IllegalStateException("View creation is not defined for \"" + viewType + "\".");
        }
    }

    /**
     * Runs on fresh and reused views alike, so this step, not creation, binds the station.
     */
    protected View updateView(StationViewType viewType, int position, View view, ViewGroup parent) {
        Station station = getItem(position);
        switch (viewType) {
            case LIST_OF_LAYOUTS:
                return updateStationLayoutsListView(view, position, station);
            case SINGLE_PBS_SCHEDULE_GRID:
                return updatePbsGridView(view, station);
            case NEWS_RIVERS:
                return updateNewsRiversView((NewsRiversView)view, station);
            default:
                throw new IllegalStateException("View updating is not defined for \"" + viewType + "\".");
        }
    }

    /**
     * The station is not used here; the list's adapter is attached in
     * updateStationLayoutsListView.
     */
    private View createStationLayoutsListView(Station station) {
        RecyclerView recyclerView = new RecyclerView(mContext);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        return recyclerView;
    }

    private View updateStationLayoutsListView(View view, int position, Station station) {
        RecyclerView recyclerView = (RecyclerView) view;
        // Reusing the adapter stored for this position keeps its state when that position is shown
        // again in a reused RecyclerView.
        StationLayoutAdapter adapter = stationLayoutAdapters.get(position);
        if(adapter == null){
            adapter = createStationLayoutListAdapter(station);
            stationLayoutAdapters.put(position, adapter);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setItemViewCacheSize(1);
        return recyclerView;
    }

    private StationLayoutAdapter createStationLayoutListAdapter(Station station){
        return new StationLayoutAdapter(mContext,station);
    }

    /**
     * Ignores the passed view and builds a new grid view on every call; the station must have a
     * grid-schedule layout with a schedule key, or requireNonNull throws.
     */
    private View updatePbsGridView(View view, Station station) {
        StationLayout stationLayout = station.findGridSchedule();
        Objects.requireNonNull(stationLayout, "Station should have grid schedule layout");
        final String scheduleKey = stationLayout.getPbsScheduleKey();
        Objects.requireNonNull(scheduleKey, "PBS Schedule call sign (pbs-channel-ids) is not set");

        return new PbsScheduleGridStationLayoutView(mContext,
                scheduleKey,
                stationLayout.getFirstParsedPbsChannelId(),
                station.getId()).withExtraLayouts(station).prepareView();
    }

    private View createNewsRiversView() {
        return new NewsRiversView(mContext);
    }

    private View updateNewsRiversView(NewsRiversView view, Station station) {
        view.updateWith(station);
        return view;
    }

    /**
     * Pauses and forgets the adapter at one position so the next update builds a fresh one; a
     * position with no adapter only triggers the delete.
     */
    public void clear(int currentItem) {
        StationLayoutAdapter adapter = stationLayoutAdapters.get(currentItem);
        if(adapter != null){
            adapter.onPause();
        }
        stationLayoutAdapters.delete(currentItem);
    }

    /**
     * Pauses every cached adapter before emptying the cache.
     */
    public void clear() {
        int count = stationLayoutAdapters.size();
        for (int i = 0; i < count; i++) {
            StationLayoutAdapter adapter = stationLayoutAdapters.valueAt(i);
            if(adapter != null){
                adapter.onPause();
            }
        }
        stationLayoutAdapters.clear();
    }

    /**
     * onResume and onPause only forward to cached adapters, which stay in the cache.
     */
    public void onResume(){
        int count = stationLayoutAdapters.size();
        for (int i = 0; i < count; i++) {
            StationLayoutAdapter adapter = stationLayoutAdapters.valueAt(i);
            if(adapter != null){
                adapter.onResume();
            }
        }
    }

    public void onPause(){
        int count = stationLayoutAdapters.size();
        for (int i = 0; i < count; i++) {
            StationLayoutAdapter adapter = stationLayoutAdapters.valueAt(i);
            if(adapter != null){
                adapter.onPause();
            }
        }
    }

    /**
     * Returns null, so getView passes null to updatePbsGridView, which builds the view itself.
     */
    private View createPbsGridView(Station station) {
        return null;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
