/*
 * Base view holder for station layout rows. It inflates a layout into the parent without attaching
 * it, and sends each bind to the subclass's update method. The adapter forwards window attach and
 * detach events to the hooks, which do nothing here.
 */
package com.calravel.adapters.stationlayout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.calravel.model.rbm.data.StationLayout;

public abstract class Holder extends RecyclerView.ViewHolder {

    private boolean mUpdated;
    private boolean mDoNotUpdate;

    protected Holder(@LayoutRes int layoutId, ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    protected Holder(View itemView) {
        super(itemView);
    }

    @CallSuper
    public void bind(ListItem<StationLayout> item) {
        // When doNotUpdate is set, only the first bind reaches update. Nothing shown here resets
        // mUpdated, so later binds return early until the flag is cleared.
        if (mDoNotUpdate) {
            if (mUpdated) return;
            mUpdated = true;
        }
        update(item);
    }

    public abstract void update(ListItem<StationLayout> item);

    protected void onAttachedToWindow() {}

    protected void onDetachedFromWindow() {}

    protected void setDoNotUpdate(boolean doNotUpdate) {
        mDoNotUpdate = doNotUpdate;
    }
}
