/*
 * Loads the news-river segments for a station off the main thread and publishes them through
 * LiveData, together with the station layouts that sort before the news-rivers layout and a scroll
 * target. loadScreen clears pending work and posts the leading layouts. It then either posts a
 * running state and starts a load, or posts a failure when the station has no news-rivers layout.
 * Each successful load posts the segments, asks the interactor to schedule the next reload, and
 * posts the index of the current item when one is found. All RxJava subscriptions share one
 * CompositeDisposable, which is cleared on every loadScreen and when the ViewModel is cleared.
 */
package com.calravel.pma.feature.rivers.presenter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.annimon.stream.OptionalInt;
import com.annimon.stream.Stream;
import com.calravel.App;
import com.calravel.commons.func.Computation;
import com.calravel.commons.func.Tuple;
import com.calravel.commons.func.Tuple2;
import com.calravel.pma.feature.rivers.interactor.NewsRiversInteractor;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.StationLayout;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

public class NewsRiversViewModel extends ViewModel {
    /**
     * Carries the running, success or failure state of the segment load; on failure it carries the
     * fixed message string built in this class.
     */
    private final MutableLiveData<Computation<Void, Segments, String>> segments = new MutableLiveData<>();
    private final MutableLiveData<Integer> scrollPos = new MutableLiveData<>();
    private final MutableLiveData<Tuple2<Station, List<StationLayout>>> layouts = new MutableLiveData<>();
    private final CompositeDisposable requests = new CompositeDisposable();

    public LiveData<Computation<Void, Segments, String>> getSegments() {
        return segments;
    }

    public LiveData<Integer> getScrollPos() {
        return scrollPos;
    }

    public LiveData<Tuple2<Station, List<StationLayout>>> getLayouts() {
        return layouts;
    }

    public void loadScreen(Station station) {
        // Clearing first disposes the load and reload chain of the previous station, so its
        // results are no longer delivered into the LiveData for the new screen.
        requests.clear();
        layouts.postValue(Tuple.of(station, getLayoutsPriorStationLayout(station)));
        final StationLayout layout = station.findNewsRivers();
        if (layout != null) {
            segments.postValue(Computation.running());
            loadingRiverStationLayout(station, layout);
        } else {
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

    private void loadingRiverStationLayout(Station station, StationLayout stationLayout) {
        // No observeOn is applied, so the success and error callbacks run on the io thread; that
        // is why every handler updates LiveData with postValue.
        requests.add(
                Single.fromCallable(() -> App.ctx().model().loadSegments(station, stationLayout))
                .subscribeOn(Schedulers.io())
                .subscribe(
                        list -> onSegmentLoaded(station, stationLayout, list),
                                this::onLoadingError));
    }

    private void onSegmentLoaded(Station station, StationLayout stationLayout, List<Segment.ShortInfo> result) {
        // Each success subscribes to the interactor's reload signal, which calls
        // loadingRiverStationLayout again. This forms a refresh loop that runs until requests is
        // cleared.
        requests.add(NewsRiversInteractor.scheduleNextReload(result)
                .subscribe(
                        o -> loadingRiverStationLayout(station, stationLayout),
                        this::onLoadingError));
        segments.postValue(Computation.success(Segments.create(stationLayout, result)));

        // A scroll position is posted only when the interactor finds a current item; otherwise
        // observers keep the last position they received.
        final OptionalInt oi = NewsRiversInteractor.indexOfCurrent(result);
        final MutableLiveData<Integer> scrollPos = this.scrollPos;
        //noinspection ConstantConditions,Convert2MethodRef
        oi.ifPresent(i -> scrollPos.postValue(i));
    }

    /**
     * Any error, from either the load or the reload signal, is reduced to the same user message
     * and the throwable is dropped. No reload is scheduled here, so the refresh loop stops after
     * an error.
     */
    private void onLoadingError(Throwable throwable) {
        segments.postValue(Computation.failure(
                "News are unavailable now. Please try later or check your connection"));
    }

    /**
     * Sorts by sort order and keeps layouts up to, but not including, the first news-rivers
     * layout. For example, sort orders 1, 2, 3 with news rivers at 2 yield only layout 1. With no
     * news-rivers layout, all layouts are returned.
     */
    private static List<StationLayout> getLayoutsPriorStationLayout(Station st) {
        return Stream.of(st.getStationLayouts())
                .sortBy(StationLayout::getSortOrder)
                .takeWhile(StationLayout.IS_NEWS_RIVERS.negate())
                .toList();
    }

    /**
     * Pairs the news-rivers layout with its loaded segments for the success state; getShortInfos
     * returns a read-only view of the list passed to create, which is not copied.
     */
    public static final class Segments {
        private final StationLayout stationLayout;
        private final List<Segment.ShortInfo> shortInfos;

        private Segments(StationLayout stationLayout, List<Segment.ShortInfo> shortInfos) {
            this.stationLayout = stationLayout;
            this.shortInfos = shortInfos;
        }

        static Segments create(StationLayout stationLayout, List<Segment.ShortInfo> shortInfos) {
            return new Segments(stationLayout, shortInfos);
        }

        public StationLayout getStationLayout() {
            return stationLayout;
        }

        public List<Segment.ShortInfo> getShortInfos() {
            return Collections.unmodifiableList(shortInfos);
        }
    }
}
