/*
 * Reads search defaults from resources and turns SearchParams into LiveData of paged Segment
 * results.
 */
package com.calravel.pra.search;

import androidx.lifecycle.LiveData;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.calravel.R;
import com.calravel.commons.android.app.Res;
import com.calravel.rbm.data.Segment;

/**
 * Business logic for {@link SearchFragment}.
 */
class SearchInteractor {

    private static final int PAGE_SIZE = 100;
    private static final String TAG = "SearchInteractor";

    SearchParams getInitialSearchParams() {
        // Starts with empty keywords, the configured source and the configured station id.
        return new SearchParams("",
                Res.str(R.string.cfg_search_source),
                getStationId());
    }

    int getStationId() {
        return Res.intg(R.integer.stationId);
    }

    boolean getUseToggles() {
        return Res.bool(R.bool.cfg_search_displayToggles);
    }

    /** Returns search result paged list. */
    static LiveData<PagedList<Segment>> performSearch(SearchParams searchParams) {

        // Each call builds a new LiveData; the data source factory loads pages of 100 items, and
        // with placeholders off the list holds only loaded items.
        LivePagedListBuilder<Integer, Segment> builder = new LivePagedListBuilder<>(
                new SearchResultDataSource.Factory(searchParams, PAGE_SIZE),
                new PagedList.Config.Builder()
                        .setEnablePlaceholders(false)
                        .setPageSize(PAGE_SIZE)
                        .build());

        return builder.build();
    }

}
