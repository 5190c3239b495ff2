/*
 * Keeps the full item list inside a ProgramFilter and shows either all of it or the filter's
 * results. setItems replaces both the filter and the shown items; the filter's publishResults
 * swaps the shown items for the filtered list.
 */
package com.calravel.component;

import android.content.Context;
import android.widget.Filter;

import androidx.annotation.NonNull;

import com.calravel.R;
import com.calravel.adapters.ProgramFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The On Demand screen's list: programs, with section titles between them in alphabetical mode,
 * filtered by the search box.
 */
public class OnDemandListAdapter extends ProgramsAlphabetAdapter {
    private Filter filter = newFilter(new ArrayList<>());

    public OnDemandListAdapter(Context context) {
        super(context, R.layout.program_list_item, new ArrayList<>());
    }

    public void setItems(List<?> items) {
        // Copies the items so later changes to the caller's list do not reach the filter or the
        // adapter.
        final List<Object> all = new ArrayList<>(items);
        filter = newFilter(all);
        // Turning off automatic notification makes clear and addAll one change, announced once by
        // notifyDataSetChanged.
        setNotifyOnChange(false);
        clear();
        addAll(all);
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public Filter getFilter() {
        return filter;
    }

    private Filter newFilter(List<Object> all) {
        return new ProgramFilter(all) {
            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                setNotifyOnChange(false);
                clear();
                addAll((List<Object>) results.values);
                notifyDataSetChanged();
            }
        };
    }
}
