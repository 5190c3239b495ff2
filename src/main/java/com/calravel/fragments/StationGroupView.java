/*
 * A FrameLayout that shows one adapter position at a time as its only child. It caches one view
 * per view type and hands that cached view back to the adapter as convertView, so switching
 * between positions of the same type reuses the view. A touch listener set on the frame is applied
 * to each shown child instead. mCurrentItem starts at NO_ITEM until a position is set.
 */
package com.calravel.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

public class StationGroupView extends FrameLayout {

    public final static int NO_ITEM = -1;

    private static final String TAG = "StationGroupView";
    private int mCurrentItem;
    private StationGroupAdapter mAdapter;
    private SparseArray<View> mViewCache;
    private OnTouchListener mOnTouchListener;

    public StationGroupView(Context context) {
        super(context);
        init();
    }

    public StationGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public StationGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mCurrentItem = NO_ITEM;
    }

    private void updateView(int position) {
        if (mAdapter == null) return;
        int viewType = mAdapter.getItemViewType(position);
        // A missing cache entry yields null, so the adapter creates a new view.
        View viewToUpdate = mViewCache.get(viewType);
        View updatedView = mAdapter.getView(position, viewToUpdate, this);
        mViewCache.put(viewType, updatedView);
        updatedView.setOnTouchListener(mOnTouchListener);
        // The shown child is removed and added again each time, even when it is the same cached
        // view.
        removeAllViews();
        addView(updatedView);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        mOnTouchListener = l;
    }

    @Deprecated
    public void updateCurrentStation() {
        try {
            ((CurrentBadStationGroupAdapter) mAdapter).clear(mCurrentItem);
            updateView(mCurrentItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public StationGroupAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(StationGroupAdapter adapter) {
        // A null adapter keeps the old cache, and updateView then returns early.
        if (adapter != null) {
            mViewCache = new SparseArray<View>(adapter.getViewTypeCount());
        }
        mAdapter = adapter;
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int item) {
        // The view is redrawn only when the position changes, and before the new index is stored.
        // To refresh the same position, use updateCurrentView.
        if (mCurrentItem != item) {
            updateView(item);
            mCurrentItem = item;
        }
    }

    public void updateCurrentView() {
        int currentItem = getCurrentItem();
        if (currentItem == NO_ITEM) {
            Log.w(TAG, "updateCurrentView: tying to update NO_ITEM position");
        } else {
            updateView(currentItem);
        }
    }

}
