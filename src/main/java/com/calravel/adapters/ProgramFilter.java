package com.calravel.adapters;

import android.widget.Filter;

import com.calravel.rbm.data.Program;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Filters a list of programs (and the section titles between them) by the text typed into the search box:
 * the programs whose title holds the text, with no section titles; everything when the text is empty.
 */
public abstract class ProgramFilter extends Filter {
    private final List<Object> items;

    public ProgramFilter(List<Object> items) {
        this.items = items;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // Filtering runs off the main thread, so it loops over a snapshot of the items.
        final List<Object> source = new ArrayList<>(items);
        final List<Object> result;
        // Text that is only whitespace counts as empty. The empty case keeps section titles; any
        // other text drops them.
        if (constraint == null || constraint.toString().trim().isEmpty()) {
            result = source;
        } else {
            final String text = constraint.toString().trim().toLowerCase(Locale.getDefault());
            result = new ArrayList<>();
            for (Object item : source) {
                if (item instanceof Program) {
                    final String title = ((Program) item).getTitle();
                    // A program with a null title never matches. Matching ignores case in the
                    // default locale and looks for the text anywhere in the title.
                    if (title != null && title.toLowerCase(Locale.getDefault()).contains(text)) {
                        result.add(item);
                    }
                }
            }
        }
        final FilterResults results = new FilterResults();
        results.values = result;
        results.count = result.size();
        return results;
    }
}
