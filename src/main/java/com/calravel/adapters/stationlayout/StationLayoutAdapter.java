/*
 * Turns a station's layouts into RecyclerView rows and creates a holder for each row through
 * ViewType. A titled layout that isn't a Favorite adds a title row before its content row. Every
 * holder shares one HolderContext built from the station. Underwriting holders are kept in a list
 * so that the host's onResume and onPause reach them; the list is cleared when the adapter
 * detaches from its RecyclerView. populateAtopOf can also render all rows straight into a plain
 * ViewGroup.
 */
package com.calravel.adapters.stationlayout;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.solvevia.android.view.RecyclerViewAdapters;
import com.calravel.App;
import com.calravel.adapters.stationlayout.holders.UnderwritingHolder;
import com.calravel.model.rbm.data.Station;
import com.calravel.model.rbm.data.StationLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class StationLayoutAdapter extends RecyclerView.Adapter<Holder> {

    private static final String TAG = "StationLayoutAdapter";

    private final HolderContext mHolderContext;
    private final List<ListItem<StationLayout>> mItems;
    /**
     * Holds only underwriting holders. It is filled in onCreateViewHolder, so a holder that
     * RecyclerView recycles and recreates is added again.
     */
    private final List<UnderwritingHolder> mLifecycleAware = new LinkedList<>();

    public StationLayoutAdapter(Context context, @Nullable Station station, List<StationLayout> layouts) {
        mHolderContext = new HolderContext(station);
        mItems = createItems(station, layouts, new UniqueIntSeqGen());
    }

    public StationLayoutAdapter(Context context, @Nullable Station station) {
        this(context, station, App.ctx().model().getLiveStationLayouts(station));
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns the stored packed value, and unpack turns it back into the
        // ViewType ordinal used to index values().
        ViewType viewTypeEnum = ViewType.values()[ListItem.unpack(viewType)];
        Holder holder = viewTypeEnum.createHolder(parent, mHolderContext);

        if (viewTypeEnum == ViewType.UNDERWRITING) {
            UnderwritingHolder underwritingHolder = (UnderwritingHolder) holder;
            mLifecycleAware.add(underwritingHolder);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public void onViewAttachedToWindow(Holder holder){
        holder.onAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(Holder holder){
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
        mLifecycleAware.clear();
    }

    public void populateAtopOf(ViewGroup parent) {
        final List<View> views = RecyclerViewAdapters.createViews(this, parent);
        // Iterates from the last view to the first and inserts each one at index 0. The rows stay
        // in adapter order and end up before the parent's existing children. For example, with
        // views A, B, C: C goes in first, then B before it, then A, giving A, B, C followed by the
        // old children.
        ListIterator<View> iter = views.listIterator(views.size());
        while (iter.hasPrevious()) {
            parent.addView(iter.previous(), 0);
        }
    }

    private ListItem<StationLayout> getItem(int position) {
        return mItems.get(position);
    }

    private static List<ListItem<StationLayout>> createItems(Station station, List<StationLayout> layouts, UniqueIntSeqGen indexer) {
        // The capacity is twice the layout count because each layout yields at most two rows, a
        // title and its content. For example, 3 layouts give a capacity of 6.
        List<ListItem<StationLayout>> items = new ArrayList<>(layouts.size() << 1);

        for (StationLayout layout : layouts) {
            // Favorites get no separate title item.
            if (!"Favorite".equals(layout.getLayoutType()) && layout.getHeaderTitle() != null) {
                items.add(new ListItem<>(ViewType.TITLE.ordinal(), layout));
            }

            ViewType viewType = ViewType.of(layout);
            ListItem<StationLayout> item = new ListItem<>(viewType.ordinal(),
                    indexer.next(viewType), layout);
            switch (viewType) {
                case RSS:
                    // Only RSS rows carry extra state, built from the station and the layout.
                    item.setExtra(new RssGridState(station, layout));
                    break;
            }

            items.add(item);
        }

        return items;
    }

    public void onResume() {
        for (UnderwritingHolder holder : mLifecycleAware) {
            holder.onResume();
        }
    }

    public void onPause() {
        for (UnderwritingHolder holder : mLifecycleAware) {
            holder.onPause();
        }
    }

    private static class UniqueIntSeqGen {

        private static final int NOT_SPECIFIED = -1;
        private static final int INITIAL = 0;

        private final SparseIntArray mSeqs;

        UniqueIntSeqGen(Enum<?>... enums) {
            mSeqs = new SparseIntArray(enums == null ? 0 : enums.length);
            for (Enum<?> _enum : enums) {
                mSeqs.put(_enum.ordinal(), INITIAL);
            }
        }

        public int next(Enum<?> _enum) {
            return next(_enum.ordinal());
        }

        /**
         * An unregistered key returns INITIAL and stores nothing. A registered key returns its
         * current count and then increments it, so a key registered at 0 yields 0, 1, 2 and so on.
         */
        public int next(int seqKey) {
            int i = mSeqs.get(seqKey, NOT_SPECIFIED);
            if (i == NOT_SPECIFIED) return INITIAL;
            mSeqs.put(seqKey, i + 1);
            return i;
        }
    }
}
