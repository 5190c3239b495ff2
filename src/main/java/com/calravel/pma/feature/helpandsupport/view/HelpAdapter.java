/*
 * Flattens a list of help sections into one row list when it is constructed: a title row for each
 * non-empty section, followed by that section's items. A RecyclerView then shows those rows with
 * two layouts. The class of each row, item or title string, picks both its layout and how it is
 * bound, and item rows pass their item to the click consumer.
 */
package com.calravel.pma.feature.helpandsupport.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calravel.R;
import com.calravel.commons.android.util.Ui;
import com.calravel.commons.func.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * The Help &amp; Support list: each section's title followed by its items; sections without items are left out.
 */
public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.ViewHolder> {
    /**
     * View types come from each row's class in getItemViewType, not from a stored flag.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /** Rows in order: a section title (String) or an item (HelpSection.Item). */
    private final List<Object> rows = new ArrayList<>();
    /**
     * Receives the tapped item; header rows get no click handler.
     */
    private final Consumer<HelpSection.Item> onItemClick;

    public HelpAdapter(List<HelpSection> sections, Consumer<HelpSection.Item> onItemClick) {
        this.onItemClick = onItemClick;
        for (HelpSection section : sections) {
            // A section with no items adds no title row either. For example, sections A (2 items),
            // B (0) and C (1) become rows [A, a1, a2, C, c1], five in all.
            if (section.size() == 0) {
                continue;
            }
            rows.add(section.title);
            for (int i = 0; i < section.size(); i++) {
                rows.add(section.getItem(i));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any row that is not an item, that is, a section title String, is shown as a header.
        return rows.get(position) instanceof HelpSection.Item ? TYPE_ITEM : TYPE_HEADER;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_ITEM ? R.layout.item_help : R.layout.item_help_header;
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof HelpSection.Item) {
            HelpSection.Item item = (HelpSection.Item) row;
            holder.title.setText(item.title);
            Ui.setTextOrGone(holder.itemView, R.id.subtitleTextView, item.subtitle);
            // The listener is set on every bind because holders are reused across positions.
            holder.itemView.setOnClickListener(v -> onItemClick.accept(item));
        } else {
            holder.title.setText((String) row);
            // Clearing the listener stops a holder reused from an item row from still firing the
            // item's click.
            holder.itemView.setOnClickListener(null);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            // Both layouts must contain a view with id title, since the holder looks it up
            // whatever the view type.
            title = itemView.findViewById(R.id.title);
        }
    }
}
