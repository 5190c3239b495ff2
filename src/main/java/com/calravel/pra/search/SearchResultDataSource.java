/*
 * Serves search results to the Paging library one page at a time, keyed by a zero-based page
 * index. Each load turns its page index into an offset and a limit, then calls doSearch. doSearch
 * calls RbmApi.searchSegments synchronously and passes each returned Segment, with a station from
 * MetricsHelper.createFakeSearchStation, to ExtrasService.setupParentInfo. Factory holds one
 * SearchParams and page size, and builds a fresh data source with the current RbmApi whenever the
 * pager asks for one.
 */
package com.calravel.pra.search;

import androidx.annotation.NonNull;
import androidx.paging.DataSource;
import androidx.paging.PageKeyedDataSource;

import com.calravel.App;
import com.calravel.pra.metrics.MetricsHelper;
import com.calravel.rbm.RbmApi;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.extra.ExtrasService;

import java.util.Collections;
import java.util.List;

class SearchResultDataSource extends PageKeyedDataSource<Integer, Segment> {

    private static final String TAG = "SearchResultDataSource";
    private final RbmApi rbmApi;
    private final SearchParams searchParams;
    private final int pageSize;

    SearchResultDataSource(RbmApi rbmApi, SearchParams searchParams, int pageSize) {
        this.rbmApi = rbmApi;
        this.searchParams = searchParams;
        this.pageSize = pageSize;
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams<Integer> params, @NonNull LoadInitialCallback<Integer, Segment> callback) {
        // The first page always starts at offset 0. A null previous key tells the pager there is
        // nothing before it, and 1 is the index of the next page.
        List<Segment> segments = doSearch(0, pageSize);
        callback.onResult(segments, null, 1);
    }

    @Override
    public void loadBefore(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, Segment> callback) {
        // The previous key is one less than the current page, and becomes null once page 0 is
        // reached.
        Integer key = params.key == 0 ? null : params.key - 1;
        callback.onResult(loadPage(params), key);
    }

    @Override
    public void loadAfter(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, Segment> callback) {
        callback.onResult(loadPage(params), params.key + 1);
    }

    private List<Segment> loadPage(LoadParams<Integer> params) {
        // Page k begins at k times pageSize: with pageSize 20, key 3 reads items 60 to 79.
        int start = pageSize * params.key;
        int limit = pageSize;
        return doSearch(start, limit);
    }

    private List<Segment> doSearch(int start, int limit) {
        // Empty keywords give an empty page without calling the API, so a cleared search shows no
        // results.
        if (searchParams.getKeywords().isEmpty()) {
            return Collections.emptyList();
        }
        List<Segment> segments = rbmApi.searchSegments(
                searchParams.getKeywords(), start, limit, searchParams.getSource(), searchParams.getStationGroupdId()
        );
        // One station object is built per call and reused for every segment of this page.
        Station params = MetricsHelper.createFakeSearchStation();
        for (Segment segment : segments) {
            ExtrasService.setupParentInfo(params, segment);
        }
        return segments;
    }

    static class Factory extends DataSource.Factory<Integer, Segment> {
        private final SearchParams searchParams;
        private final int pageSize;

        Factory(SearchParams searchParams, int pageSize) {
            this.searchParams = searchParams;
            this.pageSize = pageSize;
        }

        @NonNull
        @Override
        public DataSource<Integer, Segment> create() {
            // Each new data source reads RbmApi from the app model at the moment it is created.
            return new SearchResultDataSource(App.ctx().model().getRbmApi(), searchParams, pageSize);
        }
    }
}
