/*
 * Holds the current search parameters and turns each new value into a paged result list. A loading
 * flag rises when the parameters change and falls when results arrive. setKeywords,
 * setStationFilter and onSearchClearClicked each build on the last parameters, or on the
 * interactor's initial parameters before the first change, and push the result into searchParams.
 * The switchMap then starts a new search through SearchInteractor.performSearch. All setters use
 * setValue, so they must run on the main thread.
 */
package com.calravel.pra.search;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.paging.PagedList;

import com.google.common.base.MoreObjects;
import com.calravel.rbm.data.Segment;

public class SearchViewModel extends ViewModel {

    private static final String TAG = "SearchViewModel";
    private final SearchInteractor interactor = new SearchInteractor();
    private final MutableLiveData<SearchParams> searchParams = new MutableLiveData<>();
    private final LiveData<PagedList<Segment>> searchResults;
    private final MediatorLiveData<Boolean> loading = new MediatorLiveData<>();
    private final LiveData<Toggles> filter;

    public SearchViewModel() {
        // switchMap drops the previous result LiveData on each new params value, so an older
        // search stops feeding searchResults.
        searchResults = Transformations.switchMap(searchParams, SearchInteractor::performSearch);
        // Loading has searchResults as a source, so observing loading alone is enough to make
        // searches run.
        loading.addSource(searchParams, searchParams -> loading.setValue(true));
        loading.addSource(searchResults, segments -> loading.setValue(false));
        // The starting filter is THIS_STATION when the interactor enables toggles, otherwise HIDE.
        filter = new MutableLiveData<>(interactor.getUseToggles() ? Toggles.THIS_STATION : Toggles.HIDE);
    }

    public void setKeywords(String keywords) {
        searchParams.setValue(
                getLastSearchParam().keywords(keywords)
        );
    }

    public void setStationFilter(Toggles filter) {
        // Only THIS_STATION restricts results by station; HIDE and ALL both set the station group
        // id to null.
        boolean byStation = filter == Toggles.THIS_STATION;
        Integer stationGroupId = byStation ? interactor.getStationId() : null;
        searchParams.setValue(
                getLastSearchParam().stationGroupdId(stationGroupId)
        );
    }

    public LiveData<PagedList<Segment>> getSearchResults() {
        return searchResults;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<Toggles> stationFilter() {
        return filter;
    }

    public void onSearchClearClicked() {
        searchParams.setValue(getLastSearchParam().keywords(""));
    }

    private SearchParams getLastSearchParam() {
        SearchParams searchParamsData = searchParams.getValue();
        // Before any params were set, the interactor's initial params are the base for the first
        // change.
        return searchParamsData == null ? interactor.getInitialSearchParams() : searchParamsData;
    }

    @NonNull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("searchParams", searchParams)
                .toString();
    }

    enum Toggles {
        HIDE,
        ALL,
        THIS_STATION
    }
}
