/*
 * Shows the user's stations in a RecyclerView and applies edits both to a local list and to the
 * station service. The local list is refilled from the model on each resume, and the adapter and
 * the touch callback share that list. Each drag or swipe updates the service, the list and the
 * adapter together, so the positions in all three stay the same.
 */
package com.calravel.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calravel.App;
import com.calravel.R;
import com.calravel.activity.AddStationActivity;
import com.calravel.app.BaseFragment;
import com.calravel.pma.app.navigation.NavigationRequest;
import com.calravel.rbm.data.Station;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's stations: a tap opens the station on the Live screen, a long press drags it to another place in
 * the list, a swipe deletes it, the menu adds a station.
 */
public class EditStationsFragment extends BaseFragment {
    /**
     * The menu item id; onOptionsItemSelected matches on it to start AddStationActivity.
     */
    private static final int MENU_ADD = 1;

    /**
     * A working copy that the adapter and EditCallback both index by adapter position; onMove and
     * onSwiped change it in place.
     */
    private final List<Station> stations = new ArrayList<>();
    private final StationsAdapter adapter = new StationsAdapter();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        // The helper attaches EditCallback to this list, so drag and swipe gestures reach onMove
        // and onSwiped.
        new ItemTouchHelper(new EditCallback()).attachToRecyclerView(list);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so a station added in AddStationActivity shows once the user
        // comes back. The whole set is redrawn because any row may have changed.
        stations.clear();
        stations.addAll(getModel().getStations());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.menu_edit_stations_title);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already in the menu, so only the add item is shown, and
        // showing the menu again does not add a duplicate.
        menu.clear();
        menu.add(Menu.NONE, MENU_ADD, Menu.NONE, R.string.menu_edit_stations_title)
                .setIcon(R.drawable.menu_add_icon)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == MENU_ADD) {
            startActivity(new Intent(requireContext(), AddStationActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class StationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return stations.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the single
            // TextView row.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(stations.get(position).getName());
            // The position is read when the row is tapped, not when it is bound. notifyItemMoved
            // moves rows without binding them again, so the position captured at bind time could
            // point to another station.
            holder.itemView.setOnClickListener(v -> {
                Bundle args = new Bundle();
                args.putInt("stationId", stations.get(holder.getAdapterPosition()).getId());
                App.ctx().getNavigation().getRouter().navigate(NavigationRequest.fragment(LiveFragment.class, args));
            });
        }
    }

    /** Dragging moves a station, swiping deletes it, in the list and in the user's stations. */
    private class EditCallback extends ItemTouchHelper.SimpleCallback {
        EditCallback() {
            // Rows may be dragged up or down and swiped left or right; both swipe directions
            // delete.
            super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView list, @NonNull RecyclerView.ViewHolder from,
                              @NonNull RecyclerView.ViewHolder to) {
            final int source = from.getAdapterPosition();
            final int destination = to.getAdapterPosition();
            // The service is told of the move first, and then the local list is changed the same
            // way so both keep the same order.
            App.ctx().stationService().moveStation(source, destination);
            // Remove, then insert at the destination. Example: [A, B, C] with source 0 and
            // destination 2 becomes [B, C] and then [B, C, A].
            stations.add(destination, stations.remove(source));
            adapter.notifyItemMoved(source, destination);
            // Returning true accepts the move, so the helper keeps the row at its new place while
            // the drag goes on.
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
            final int position = holder.getAdapterPosition();
            // The station is taken out of the local list before notifyItemRemoved, so the adapter
            // count already matches when the row disappears. The service gets only the removed
            // station's id.
            App.ctx().stationService().deleteStations(Collections.singletonList(stations.remove(position).getId()));
            adapter.notifyItemRemoved(position);
        }
    }
}
