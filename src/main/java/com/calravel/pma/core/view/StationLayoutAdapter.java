/*
 * Turns a station's layout list into RecyclerView rows, and can also build those rows as plain
 * views placed atop an existing ViewGroup. The constructor flattens the layouts into ListItems: an
 * optional title row, then one content row for each layout. Each row's ViewType picks which holder
 * class is created. Underwriting holders are collected as they are created, so onResume and
 * onPause calls from the host reach them until the adapter leaves its RecyclerView.
 */
package com.calravel.pma.core.view;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calravel.App;
import com.calravel.adapters.stationlayout.HolderContext;
import com.calravel.adapters.stationlayout.ListItem;
import com.calravel.adapters.stationlayout.RssGridState;
import com.calravel.adapters.stationlayout.holders.UnderwritingHolder;
import com.calravel.commons.android.view.RecyclerViewAdapters;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.StationLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class StationLayoutAdapter extends RecyclerView.Adapter<Holder> {
//////////////////////////////////////////////////////////////////////////// Constants
    
    private static final String TAG = "StationLayoutAdapter";

//////////////////////////////////////////////////////////////////////////// Fields

    private final HolderContext mHolderContext;
    /**
     * Built once in the constructor and never changed afterwards, so item count and positions stay
     * fixed for the adapter's whole life.
     */
    private final List<ListItem<StationLayout>> mItems;
    /**
     * Every underwriting holder this adapter has created, in creation order; onCreateViewHolder
     * fills it and onDetachedFromRecyclerView empties it.
     */
    private final List<UnderwritingHolder> mLifecycleAware = new LinkedList<>();

//////////////////////////////////////////////////////////////////////////// Initialization

    public StationLayoutAdapter(@NonNull Context context, @NonNull Station station) {
        // Uses the live layouts that the app model currently holds for this station.
        this(context, station, App.ctx().model().getLiveStationLayouts(station));
    }

    public StationLayoutAdapter(@NonNull Context context, @NonNull Station station, @NonNull  List<StationLayout> stationLayouts) {
        mHolderContext = new HolderContext(station);
        mItems = createItems(station, stationLayouts, new UniqueIntSeqGen());
    }

//////////////////////////////////////////////////////////////////////////// Overrides: RecyclerView.Adapter

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The int from getItemViewType is passed through ListItem.unpack and then used as an index
        // into ViewType.values(), so it must map back to a valid ViewType ordinal.
        ViewType view_type = ViewType.values()[ListItem.unpack(viewType)];
        Holder holder = view_type.createHolder(parent, mHolderContext);
        if (view_type == ViewType.UNDERWRITING) {
            // underwriting holders receive onResume/onPause from this adapter
            UnderwritingHolder underwriting = (UnderwritingHolder) holder;
            // Nothing removes a single holder, so each one created here stays in the list and
            // keeps getting lifecycle calls until the adapter is detached.
            mLifecycleAware.add(underwriting);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public void onViewAttachedToWindow(@NonNull Holder holder) {
        holder.onAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull Holder holder) {
        holder.onDetachedFromWindow();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).viewType;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // After this, onResume and onPause reach no holder until new underwriting holders are
        // created.
        mLifecycleAware.clear();
    }

//////////////////////////////////////////////////////////////////////////// Public API
    
    public void populateAtopOf(ViewGroup root) {
        // builds the holder views through this adapter and inserts them
        // at the top of root, keeping their order
        List<View> resulting_views = RecyclerViewAdapters.createViews(this, root);
        // Walking from the end and inserting each view at index 0 puts them ahead of root's old
        // children in list order: for views A, B, C the front of root becomes C, then B C, then A
        // B C.
        ListIterator<View> it = resulting_views.listIterator(resulting_views.size()); // iterate back
        while (it.hasPrevious()) {
            root.addView(it.previous(), 0);
        }
    }

//////////////////////////////////////////////////////////////////////////// Utilities

    @NonNull
    private ListItem<StationLayout> getItem(int position) {
        return mItems.get(position);
    }

    @NonNull
    private static List<ListItem<StationLayout>> createItems(@NonNull Station station, @NonNull List<StationLayout> stationLayouts, @NonNull UniqueIntSeqGen unique_id_gen) {
        // Each layout yields at most two items, a title and its content row, so twice the layout
        // count is always enough capacity.
        List<ListItem<StationLayout>> out = new ArrayList<>(stationLayouts.size() << 1);
        for (StationLayout l : stationLayouts) {
            if (!"Favorite".equals(l.getLayoutType())) { // no title item for favorites
                // A title row is added only when the layout has a header title; for layouts [HTML
                // with header, Favorite with header] the result is TITLE, HTML, FAVORITE, and each
                // title row holds the same layout object as its content row.
                if (l.getHeaderTitle() != null) {
                    out.add(new ListItem<>(ViewType.TITLE.ordinal(), l));
                }
            }
            // ViewType.of throws for a layout type it does not match, which aborts building the
            // whole list.
            ViewType view_type = ViewType.of(l);
            // The generator passed in by the constructor has no registered keys, so next returns 0
            // here for every view type.
            ListItem<StationLayout> item = new ListItem<StationLayout>(view_type.ordinal(), unique_id_gen.next(view_type), l);
            switch (view_type) {
                case RSS:
                    // Only RSS rows get extra state, an RssGridState built from the station and
                    // that layout.
                    item.setExtra(new RssGridState(station, l));
                    break;
            }
            out.add(item);
        }
        return out;
    }

//////////////////////////////////////////////////////////////////////////// Inner classes

    private static class UniqueIntSeqGen {
        private static final int INITIAL = 0;
        private static final int NOT_SPECIFIED = -1;
        /**
         * Maps a key's ordinal to the next number to hand out; only keys passed to the constructor
         * ever get an entry.
         */
        private final SparseIntArray mSeqs;
        
        UniqueIntSeqGen(Enum<?>... keys) {
            mSeqs = new SparseIntArray(keys == null ? 0 : keys.length);
            for (Enum<?> key: keys) mSeqs.put(key.ordinal(), 0);
        }
        
        public int next(Enum<?> key) {
            return next(key.ordinal());
        }
        
        /**
         * For a registered key, successive calls return 0, 1, 2 and so on; for any other key it
         * returns INITIAL every time and stores nothing.
         */
        public int next(int key) {
            int result = mSeqs.get(key, NOT_SPECIFIED);
            if (result == NOT_SPECIFIED) return INITIAL;
            mSeqs.put(key, result + 1);
            return result;
        }
    }

//////////////////////////////////////////////////////////////////////////// Lifecycle

    public void onResume() {
        // Forwards to every underwriting holder created since the last detach, in creation order.
        for (UnderwritingHolder u : mLifecycleAware) {
            u.onResume();
        }
    }

    public void onPause() {
        // Reaches the same holders in the same order as onResume.
        for (UnderwritingHolder u : mLifecycleAware) {
            u.onPause();
        }
    }

}
