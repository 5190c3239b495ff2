/*
 * Shows a settings screen whose list has one entry, account settings, handed to MenuAdapter
 * together with AccountSettingsActivity. The fragment also sets the action bar title and swaps the
 * options menu for the blank_menu resource.
 */
package com.calravel.pma.feature.helpandsupport.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.view.ViewCompat;

import com.calravel.R;
import com.calravel.activity.AccountSettingsActivity;
import com.calravel.app.BaseFragment;

public class SettingsFragment extends BaseFragment {
    @SuppressLint("WrongViewCast")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_settings, container, false);
        ListView listView = ViewCompat.requireViewById(root, R.id.settings_list);

        // titles and steps are passed side by side to MenuAdapter, one element each for the single
        // account settings entry.
        String[] titles = new String[] {
                getString(R.string.account_settings)
        };

        Class<? extends Activity>[] steps = new Class[] {
                AccountSettingsActivity.class
        };

        MenuAdapter menuAdapter = new MenuAdapter(requireContext(), titles, null, steps);
        listView.setAdapter(menuAdapter);
        // The same adapter that holds the entries also supplies the click listener.
        listView.setOnItemClickListener(menuAdapter.getItemClickListener());
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActionBar().setTitle(requireActivity().getString(R.string.menu_settings_title));

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // The menu is cleared first, so only the items from blank_menu remain.
        inflater.inflate(R.menu.blank_menu, menu);
    }
}
