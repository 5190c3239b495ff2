/*
 * Shows a settings screen with a standard action bar and a one-entry list whose item opens account
 * settings.
 */
package com.calravel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.calravel.R;
import com.calravel.activity.AccountSettingsActivity;
import com.calravel.app.BaseFragment;
import com.calravel.component.MenuAdapter;

public class SettingsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_settings, container, false);
    }

    @Override
    protected int getMenuRes() {
        return R.menu.blank_menu;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        getActionBar().setTitle(getActivity().getString(R.string.menu_settings_title));

        // nameArray and clsArray are parallel: the label at index i opens the activity class at
        // index i. Both hold a single entry here.
        String[] nameArray = new String[1];

        nameArray[0] = getString(R.string.account_settings);

        Class[] clsArray = new Class[1];
        clsArray[0] = AccountSettingsActivity.class;

        ListView listView = (ListView) getActivity().findViewById(R.id.settings_list);

        // null is passed for the adapter's fourth argument. The same adapter also supplies the
        // item click listener set below.
        MenuAdapter adapter = new MenuAdapter(getActivity(), R.id.item_name, nameArray, null, clsArray);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter.getItemClickListener());

    }

}
