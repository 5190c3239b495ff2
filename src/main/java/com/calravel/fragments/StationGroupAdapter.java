/*
 * Base adapter that exposes every station of a StationGroup by flat position and sorts each
 * station into one of three view types. Subclasses supply createView and updateView. getView calls
 * createView only when no recycled view is given and calls updateView every time. Item ids are
 * station ids, and observers are kept in a DataSetObservable.
 */
package com.calravel.fragments;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.solvevia.lang.LangUtils;
import com.calravel.model.entity.StationGroup;
import com.calravel.model.rbm.data.Station;

public abstract class StationGroupAdapter implements Adapter {

    private final Context mContext;
    private final StationGroup mStationGroup;
    private final DataSetObservable mObservable;

    public enum StationViewType {
        LIST_OF_LAYOUTS, SINGLE_PBS_SCHEDULE_GRID, NEWS_RIVERS
    }

    protected StationGroupAdapter(Context context, StationGroup stationGroup) {
        // Both arguments are checked here, so later methods can use them without null checks.
        LangUtils.require(context != null, "Context can't be null.");
        LangUtils.require(stationGroup != null, "Station group can't be null.");

        mContext = context;
        mStationGroup = stationGroup;

        mObservable = new DataSetObservable();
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
        // Counts all stations in the group by flat position, not only the first-level ones.
        return mStationGroup.getTotalCount();
    }

    @Override
    public Station getItem(int position) {
        return mStationGroup.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        StationViewType viewType = getStationViewType(position);
        if (convertView == null) {
            convertView = createView(viewType, position, parent);
        }
        return updateView(viewType, position, convertView, parent);
    }

    protected abstract View createView(StationViewType viewType, int position, ViewGroup parent);
    protected abstract View updateView(StationViewType viewType, int position, View view, ViewGroup parent);

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal serves as the view type. Example: NEWS_RIVERS gives 2, which is within
        // the count of 3 returned below.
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

    protected Context getContext() {
        return mContext;
    }

    protected StationViewType getStationViewType(int position) {
        Station station = getItem(position);
        // A station with no layouts is shown as a list. When a station has both news rivers and a
        // grid schedule, news rivers win. A station with neither also falls back to the list.
        if (station.getStationLayouts().isEmpty()) {
            return StationViewType.LIST_OF_LAYOUTS;
        }
        if (station.containsNewsRivers()) {
            return StationViewType.NEWS_RIVERS;
        }
        if (station.containsGridSchedule()) {
            return StationViewType.SINGLE_PBS_SCHEDULE_GRID;
        }
        return StationViewType.LIST_OF_LAYOUTS;
    }


}
