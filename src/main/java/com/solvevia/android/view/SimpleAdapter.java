package com.solvevia.android.view;

import com.calravel.commons.lang.LangUtils;

import java.util.List;

/**
 * An adapter for the single view type.
 *
 * @param <D> data classes that adapter use
 */
public class SimpleAdapter<D> extends RvuAdapter<D> {

    private final ViewUpdater<D, ?> mViewUpdater;

    public SimpleAdapter(List<D> data, ViewUpdater<D, ?> viewUpdater) {
        super(data);
        // Checked after super(), which has already sized the updater cache.
        LangUtils.require(viewUpdater != null, "ViewUpdater is null.");
        mViewUpdater = viewUpdater;
    }

    @Override
    protected ViewUpdater<D, ?> createViewUpdater(int viewType) {
        // Every view type gets this same updater.
        return mViewUpdater;
    }

}
