/*
 * Base for page-layout holders that show a playlist. It keeps the item bound last, and while the
 * view is attached it listens for a local broadcast that re-runs the two-argument update with the
 * broadcast's recipient extra. Subclasses implement only that two-argument update.
 */
package com.calravel.pma.feature.nowplaying.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calravel.adapters.stationlayout.ListItem;
import com.calravel.pma.core.view.Holder;
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource;
import com.calravel.rbm.data.StationLayout;

/**
 * A live page layout showing the station's playlist. It is updated when bound ({@link PlaylistDatasource#SONG})
 * and, while on screen, on every playlist update broadcast, with what changed
 * ({@link PlaylistDatasource#SONG} or {@link PlaylistDatasource#NOT_SONG}).
 */
public abstract class PlaylistHolder extends Holder {

    /**
     * Null until the first bind, so broadcasts that arrive before any item is bound are ignored.
     */
    private ListItem<StationLayout> item;

    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (item != null) {
                // A broadcast without the extra is treated as a SONG update.
                update(item, intent.getIntExtra(PlaylistDatasource.EXTRA_RECIPIENT, PlaylistDatasource.SONG));
            }
        }
    };

    protected PlaylistHolder(int layoutResId, ViewGroup parent) {
        super(layoutResId, parent);
    }

    protected PlaylistHolder(View view) {
        super(view);
    }

    @Override
    public void update(ListItem<StationLayout> listItem) {
        item = listItem;
        update(listItem, PlaylistDatasource.SONG);
    }

    public abstract void update(ListItem<StationLayout> item, int refreshOperations);

    @Override
    protected void onAttachedToWindow() {
        // Registered on attach and unregistered on detach. One receiver instance is kept, so the
        // unregister removes exactly what was registered.
        LocalBroadcastManager.getInstance(itemView.getContext())
                .registerReceiver(playlistReceiver, new IntentFilter(PlaylistDatasource.UPDATE_PLAYLIST_BROADCAST));
    }

    @Override
    protected void onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(itemView.getContext()).unregisterReceiver(playlistReceiver);
    }
}
