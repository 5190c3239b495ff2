/*
 * Lists every station with a check box that shows whether its favorites manager is enabled. The
 * station list is read once when the view is created, and both the rows and the listeners index
 * into it by position. Tapping a row writes its new check state to that station's manager, and a
 * long press opens the favorites selection for the station.
 */
package com.calravel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.calravel.R;
import com.calravel.activity.FavoriteSelectActivity;
import com.calravel.app.BaseFragment;
import com.calravel.model.FavoriteManger;
import com.calravel.rbm.data.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * Favorites settings: one row per station; the check mark shows or hides the station's favorites on the
 * Live screen, a long press opens the list of its favorite programs.
 */
public class FavoriteSettingFragment extends BaseFragment {
    private ListView listView;
    /**
     * Kept as a field so the click listeners can turn a row position back into its station; the
     * rows are built in the same order.
     */
    private List<Station> stations;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        // Multiple-choice mode lets the list track a separate check state for each row, which
        // isItemChecked reads below.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        return listView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        stations = getModel().getStations();
        List<String> names = new ArrayList<>(stations.size());
        for (Station station : stations) {
            names.add(station.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_list_item_multiple_choice, names));
        // The check marks start from each manager's stored state, so the list shows the current
        // settings before any tap.
        for (int i = 0; i < stations.size(); i++) {
            listView.setItemChecked(i, getModel().getFavoriteManger(stations.get(i)).isEnabled());
        }
        listView.setOnItemClickListener((parent, v, position, id) -> {
            FavoriteManger manager = getModel().getFavoriteManger(stations.get(position));
            // In multiple-choice mode the ListView flips the row's check before calling this
            // listener, so isItemChecked already returns the new state that is stored.
            manager.setEnabled(listView.isItemChecked(position));
        });
        listView.setOnItemLongClickListener((parent, v, position, id) -> {
            FavoriteSelectActivity.startWithList(requireContext(), stations.get(position));
            // Returning true consumes the long press, so it opens the favorites list without also
            // toggling the check mark.
            return true;
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.help_and_support_favorites_title);
        }
    }
}
