/*
 * Frame that shows the view of one selected station from a CurrentBadStationGroupAdapter. It keeps
 * one view per adapter view type and hands it back as convertView, so switching between stations
 * of the same type reuses that view. setAdapter must come before any position is shown, because it
 * creates that cache.
 */
package com.calravel.pma.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

public class StationGroupView extends FrameLayout {
    private static final String TAG = "StationGroupView";
    public static final int POSITION_UNSET = -1;

    private CurrentBadStationGroupAdapter mAdapter;
    private OnTouchListener mOnTouchListener;
    private SparseArray<View> mViewCache;
    private int selectedStationPosition = POSITION_UNSET;

    public StationGroupView(Context context) {
        super(context);
        init();
    }

    public StationGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StationGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        selectedStationPosition = POSITION_UNSET;
    }

    /**
     * The old child is removed before the new one is added, so the frame holds one child, and the
     * stored touch listener is applied to that child.
     */
    private void updateView(int position) {
        if (mAdapter == null) {
            return;
        }

        final int viewType = mAdapter.getItemViewType(position);
        View view = mViewCache.get(viewType);
        view = mAdapter.getView(position, view, this);
        mViewCache.put(viewType, view);
        view.setOnTouchListener(mOnTouchListener);
        removeAllViews();
        addView(view);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // The listener is kept for the displayed child instead of being set on the frame itself.
        mOnTouchListener = l;
    }

    @Deprecated
    public void updateCurrentStation() {
        try {
            // Dropping the position's cached adapter makes updateView build a fresh one; errors,
            // such as no adapter being set, are only printed.
            mAdapter.clear(selectedStationPosition);
            updateView(selectedStationPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CurrentBadStationGroupAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(CurrentBadStationGroupAdapter adapter) {
        if (adapter != null) {
            // A null adapter leaves the old cache in place, and updateView then returns early.
            mViewCache = new SparseArray<>(adapter.getViewTypeCount());
        }
        mAdapter = adapter;
    }

    public int getSelectedStationPosition() {
        return selectedStationPosition;
    }

    public void setSelectedStationPosition(int position) {
        // Only a change of position redraws; the view is updated before the new position is
        // stored.
        if (this.selectedStationPosition != position) {
            updateView(position);
            this.selectedStationPosition = position;
        }
    }

    public void updateCurrentView() {
        int pos = getSelectedStationPosition();
        if (pos == POSITION_UNSET) {
            Log.w(TAG, "updateCurrentView: trying to update POSITION_UNSET position");
        } else {
            updateView(pos);
        }
    }
}
