/*
 * Builds standalone item views from a RecyclerView adapter, one per item in position order, so
 * they can be placed in an ordinary layout. Each holder is created for the item's view type and
 * bound, and its view is wired so the adapter's attach and detach callbacks still fire.
 */
package com.calravel.commons.android.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapters {

    public static <H extends RecyclerView.ViewHolder> List<View> createViews(
            RecyclerView.Adapter<H> adapter, ViewGroup root) {

        int count = adapter.getItemCount();
        List<View> views = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // root serves only as the parent passed to holder creation; the views are not added to
            // it here.
            H vh = adapter.createViewHolder(root, adapter.getItemViewType(i));
            adapter.bindViewHolder(vh, i);
            // outside a RecyclerView the adapter still hears when its holders' views come and go
            vh.itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    adapter.onViewAttachedToWindow(vh);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    adapter.onViewDetachedFromWindow(vh);
                }
            });
            views.add(vh.itemView);
        }
        return views;
    }

}
