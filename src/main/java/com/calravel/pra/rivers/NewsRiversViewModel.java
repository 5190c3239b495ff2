/*
 * Holds the news rivers screen state for one station: the layouts sorted before the news layout,
 * the segment list wrapped in a running, success or failure result, and the index of the segment
 * airing now. loadScreen cancels earlier work, posts the layouts and loads segments on an IO
 * thread. Each success schedules another load at the next segment start, so reloads repeat until
 * the view model is cleared, another station is loaded or no future start remains. Every update
 * goes through postValue because the callbacks run off the main thread.
 */
package com.calravel.pra.rivers;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.annimon.stream.OptionalInt;
import com.annimon.stream.Stream;
import com.calravel.App;
import com.calravel.commons.func.Computation;
import com.calravel.commons.func.Tuple;
import com.calravel.commons.func.Tuple2;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.StationLayout;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

public class NewsRiversViewModel extends ViewModel {
    private final MutableLiveData<Computation<Segments, String>> segments;

    /**
     * Posted only when a segment covers the current time; otherwise the previous value stays.
     */
    private final MutableLiveData<Integer> scrollPos;
    private final MutableLiveData<Tuple2<Station, List<StationLayout>>> layouts;
    /**
     * Holds the pending load and reload timers; clear disposes them but, unlike dispose, keeps the
     * container usable for later adds.
     */
    private final CompositeDisposable requests;

    /**
     * Pairs the news layout with its segments; getShortInfos returns a read-only view of the
     * stored list, not a copy.
     */
    public static final class Segments {
        private final StationLayout stationLayout;
        private final List<Segment.ShortInfo> shortInfos;

        static Segments create(StationLayout layout,
                               List<Segment.ShortInfo> infos) {
            return new Segments(layout, infos);
        }

        private Segments(StationLayout stationLayout,
                         List<Segment.ShortInfo> shortInfos) {
            this.stationLayout = stationLayout;
            this.shortInfos = shortInfos;
        }

        public StationLayout getStationLayout() {
            return stationLayout;
        }

        public List<Segment.ShortInfo> getShortInfos() {
            return Collections.unmodifiableList(shortInfos);
        }

    }

    public NewsRiversViewModel() {
        segments = new MutableLiveData<>();
        layouts = new MutableLiveData<>();
        scrollPos = new MutableLiveData<>();
        requests = new CompositeDisposable();
    }

    public LiveData<Computation<Segments, String>> getSegments() {
        return segments;
    }

    public LiveData<Integer> getScrollPos() {
        return scrollPos;
    }

    public LiveData<Tuple2<Station, List<StationLayout>>> getLayouts() {
        return layouts;
    }

    public void loadScreen(Station station) {
        // Cancels loads and timers of a previously shown station so their late results cannot
        // overwrite this one.
        requests.clear();

        // set layouts
        layouts.postValue(Tuple.of(station, getLayoutsPriorStationLayout(station)));
        // run loading
        final StationLayout riversLayout = station.findNewsRivers();
        if (null != riversLayout) {
            segments.postValue(Computation.running());
            loadingRiverStationLayout(station, riversLayout);
        }
        else {
            segments.postValue(Computation.failure("No data available."));
        }
    }

    @Override
    protected void onCleared() {
        requests.clear();
    }

    @Override
    public String toString() {
        return "NewsRiversViewModel{" +
               "segments=" + segments.getValue() +
               ", layouts=" + layouts.getValue() +
               ", requests=" + requests +
               '}';
    }

    // run loading station layout
    private void loadingRiverStationLayout(Station station,
                                           StationLayout layout) {
        // fromCallable defers loadSegments until subscription, so it runs on the IO scheduler and,
        // with no observeOn, so do the callbacks; the reload timer set on success fires on
        // RxJava's computation scheduler, and the load it starts subscribes on IO again.
        final Single<List<Segment.ShortInfo>> loadSegments =
                Single.fromCallable(() -> App.ctx().model().loadSegments(station, layout));

        requests.add(loadSegments
                             .subscribeOn(Schedulers.io())
                             .subscribe(infos -> onSegmentLoaded(station, layout, infos),
                                        this::onLoadingError)
        );
    }

    // process news rivers laoding response
    private void onSegmentLoaded(Station station,
                                 StationLayout riversLayout,
                                 List<Segment.ShortInfo> infos) {
        // reload data upon schedule completely in the background
        requests.add(NewsRiversInteractor
                .scheduleNextReload(infos)
                .subscribe(anyValue -> loadingRiverStationLayout(station, riversLayout),
                           this::onLoadingError)
        );

        // update ui
        segments.postValue(Computation.success(Segments.create(riversLayout, infos)));

        // check time and set scroll position if need
        NewsRiversInteractor.indexOfCurrent(infos).ifPresent(scrollPos::postValue);
    }

    // processing error
    private void onLoadingError(Throwable error) {
        // Errors from both the load and the reload timer end up as this one message.
        segments.postValue(Computation.failure("News are unavailable now. Please try later or check your connection"));
    }

    // return layouts prior the news layout
    private static List<StationLayout> getLayoutsPriorStationLayout(Station station) {
        // Sorts by sort order and stops at the first news rivers layout, e.g. orders 1 header, 2
        // banner, 3 news, 4 footer give header and banner; without a news layout every layout is
        // returned.
        return Stream.of(station.getStationLayouts())
                .sortBy(StationLayout::getSortOrder)
                .takeWhile(StationLayout.IS_NEWS_RIVERS.negate())
                .toList();
    }
}
