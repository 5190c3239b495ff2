/*
 * Persists the chosen on-demand sort order and loads the programs of a station. SortMethod values
 * serve both as menu labels and as functions that return a sorted copy of a program list, and the
 * view model selects them by ordinal.
 */
package com.calravel.fragments;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.google.common.collect.Ordering;
import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.app.SimplePreferences;
import com.calravel.commons.func.Function;
import com.calravel.commons.lang.LangUtils;
import com.calravel.rbm.data.Program;
import com.calravel.refactoring.persistence.mem.MemoryStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class OnDemandFragmentModel {
    private final Preferences preferences = new Preferences();

    public SortMethod getSortMethod() {
        return preferences.sortType.get();
    }

    public SortMethod selectSortMethod(int position) {
        // position is the enum ordinal; an index outside the values throws
        // ArrayIndexOutOfBoundsException before anything is stored.
        final SortMethod sort = SortMethod.values()[position];
        preferences.sortType.set(sort);
        return sort;
    }

    public List<Program> loadPrograms(int stationId) {
        // Station id 0 requests the combined on-demand list; any other id loads that station's own
        // programs.
        return stationId == 0
                ? App.getStationsService().getOnDemandPrograms()
                : App.getStationsService().getIndividualOnDemandPrograms(stationId, false);
    }

    static class Preferences extends SimplePreferences {
        Preferences() {
            // Stored under the "OnDemandFragment" preferences name, with ALL returned when nothing
            // has been saved yet.
            super("OnDemandFragment");
        }

        final Pref<SortMethod> sortType = pref("SortMethod", SortMethod.class, SortMethod.ALL);
    }

    enum SortMethod implements Function<List<Program>, List<Program>> {
        /**
         * Highest display order first, ties by title ignoring case; for example orders 5, 5, 1 put
         * both 5s first in title order.
         */
        ALL(R.string.button_all, Ordering.from((Program a, Program b) -> LangUtils.compare(b.getDisplayOrder(), a.getDisplayOrder())).compound((a, b) -> a.getTitle().compareToIgnoreCase(b.getTitle()))),
        /**
         * Highest popularity score first.
         */
        POPULAR(R.string.button_popular, (p1, p2) -> LangUtils.compare(p2.getPopularityScore(), p1.getPopularityScore())),
        /**
         * Programs with a recorded view date come first, newest first, then the rest by
         * case-sensitive title.
         */
        RECENT(R.string.button_recent, (p1, p2) -> {
            final Date d1 = MemoryStorage.Daos.programViewDate.get(p1.getId());
            final Date d2 = MemoryStorage.Daos.programViewDate.get(p2.getId());

            final boolean hasDate1 = d1 != null;
            final boolean hasDate2 = d2 != null;

            if (hasDate1 && hasDate2) {
                return d2.compareTo(d1);
            }
            if (hasDate1) {
                return -1;
            }
            if (hasDate2) {
                return 1;
            }
            return p1.getTitle().compareTo(p2.getTitle());
        });

        public final String title;
        private final Comparator<Program> comparator;

        SortMethod(@StringRes int stringRes, Comparator<Program> comparator) {
            // The label is resolved once, when the enum is initialized.
            this.title = App.ctx().getString(stringRes);
            this.comparator = comparator;
        }

        @Override
        public List<Program> apply(List<Program> items) {
            // A null or empty input gives an empty list; otherwise the input is copied, so the
            // caller's list is never reordered.
            if (LangUtils.isEmpty(items)) {
                return Collections.emptyList();
            }
            final ArrayList<Program> list = new ArrayList<>(items);
            Collections.sort(list, this.comparator);
            return list;
        }

        @NonNull
        @Override
        public String toString() {
            return title;
        }
    }
}
