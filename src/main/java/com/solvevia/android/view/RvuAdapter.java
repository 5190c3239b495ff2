/*
 * A list adapter that hands each row to a per-view-type ViewUpdater, created lazily by the
 * subclass and cached. getView looks up the row's type, fetches or builds that type's updater, and
 * lets it reuse or inflate the row view.
 */
package com.solvevia.android.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calravel.commons.lang.LangUtils;

import java.util.List;

/**
 * An Adapter based on the View Updaters.
 *
 * @param <D> data classes that sources adapter
 */
public abstract class RvuAdapter<D> extends BaseAdapter {

    private final List<D> mItems;
    private final ViewUpdater<D, ?>[] mViewUpdaters;

    public RvuAdapter(List<D> items) {
        LangUtils.require(items != null, "Data is null.");
        mItems = items;
        // getViewTypeCount runs here, before subclass fields are set, so its answer must not
        // depend on them. getItemViewType must stay within 0 to that count minus one.
        mViewUpdaters = new ViewUpdater[getViewTypeCount()];
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public D getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when it moves.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        D data = getItem(position);
        ViewUpdater<D, ?> viewUpdater = getViewUpdater(getItemViewType(position));
        return viewUpdater.getView(view, data, parent);
    }

    public ViewUpdater<D, ?> getViewUpdater(int viewType) {
        ViewUpdater<D, ?> updater = mViewUpdaters[viewType];

        // The first request for a type creates its updater; later requests reuse it.
        if (updater == null) {
            updater = createViewUpdater(viewType);
            mViewUpdaters[viewType] = updater;
        }

        return updater;
    }

    public List<D> getItems() {
        return mItems;
    }

    protected abstract ViewUpdater<D, ?> createViewUpdater(int viewType);

}
