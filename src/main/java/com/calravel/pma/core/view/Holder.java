/*
 * Base RecyclerView holder for station-layout list items whose binding can be limited to a single
 * update.
 */
package com.calravel.pma.core.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calravel.adapters.stationlayout.ListItem;
import com.calravel.rbm.data.StationLayout;

public abstract class Holder extends RecyclerView.ViewHolder {

    private boolean mUpdated;
    private boolean mDoNotUpdate;


    protected Holder(int layoutResId, ViewGroup parent) {
        // Inflates without attaching, since RecyclerView adds the item view itself.
        super(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    protected Holder(View view) {
        super(view);
    }

    /**
     * With the flag set, the first bind updates and marks the holder, and later binds return
     * early. mUpdated is never reset, so turning the flag off and on again still skips updates.
     */
    public void bind(ListItem<StationLayout> listItem) {
        if (mDoNotUpdate) {
            if (mUpdated) {
                return;
            }
            mUpdated = true;
        }
        update(listItem);
    }

    public abstract void update(ListItem<StationLayout> listItem);

    /**
     * Ensures that the view is bound only once.
     * Be cautious while using this method.
     *
     * @param shouldUseSameView true -- don't update; false -- allow binding
     */
    protected void setDoNotUpdate(boolean shouldUseSameView) {
        mDoNotUpdate = shouldUseSameView;
    }

    protected void onAttachedToWindow() {
    }

    protected void onDetachedFromWindow() {
    }
}
