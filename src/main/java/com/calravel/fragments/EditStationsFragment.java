package com.calravel.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.calravel.App;
import com.calravel.R;
import com.calravel.activity.AddStationActivity;
import com.calravel.app.BaseFragment;
import com.calravel.pma.app.navigation.NavigationRequest;
import com.calravel.rbm.data.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's stations: a tap opens the station on the Live screen, the menu adds a station.
 */
public class EditStationsFragment extends BaseFragment {
    private static final int MENU_ADD = 1;

    private ListView listView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        final List<Station> stations = getModel().getStations();
        final List<String> names = new ArrayList<>(stations.size());
        for (Station station : stations) {
            names.add(station.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Bundle args = new Bundle();
            args.putInt("stationId", stations.get(position).getId());
            App.ctx().getNavigation().getRouter().navigate(NavigationRequest.fragment(LiveFragment.class, args));
        });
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
}
