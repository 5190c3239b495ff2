/*
 * Shows an array of titles as simple one-line list rows, each with an optional leading icon. It
 * also supplies a click listener that starts the activity class found at the tapped row's
 * position. Titles, icons and steps are matched by index, so steps, and icons when given, need an
 * entry for every title position.
 */
package com.calravel.pma.feature.helpandsupport.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A list of titled entries, each opening its activity when tapped (the settings screen's menu).
 */
public class MenuAdapter extends ArrayAdapter<String> {
    @Nullable
    private final int[] icons;
    private final Class<? extends Activity>[] steps;

    public MenuAdapter(@NonNull Context context, String[] titles, @Nullable int[] icons,
            Class<? extends Activity>[] steps) {
        super(context, android.R.layout.simple_list_item_1, android.R.id.text1, titles);
        this.icons = icons;
        this.steps = steps;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Without an icons array the rows show text only; with one, icons[position] is drawn at
        // the start side of the text.
        if (icons != null) {
            TextView text = view.findViewById(android.R.id.text1);
            text.setCompoundDrawablesRelativeWithIntrinsicBounds(icons[position], 0, 0, 0);
        }
        return view;
    }

    public AdapterView.OnItemClickListener getItemClickListener() {
        return (parent, view, position, id) -> {
            Context context = parent.getContext();
            // The activity is started from the list view's context, using the class at the same
            // index as the tapped title.
            context.startActivity(new Intent(context, steps[position]));
        };
    }
}
