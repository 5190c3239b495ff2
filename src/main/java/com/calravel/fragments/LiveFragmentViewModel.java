/*
 * Supplies the live screen's StationGroup and a loading flag through LiveData, fetching the group
 * on an io thread and posting the results. Three AtomicReference slots hold a feeds timer, a
 * station-expiration timer and the in-flight fetch, and both timers end in requestStations.
 * DisposableHelper.set disposes whatever a slot held before storing the new value. As a lifecycle
 * observer it starts both timers in onResume, disposes only the feeds timer in onPause, and
 * disposes all three in onCleared.
 */
package com.calravel.fragments;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.annimon.stream.Exceptional;
import com.calravel.App;
import com.calravel.model.entity.StationGroup;
import com.calravel.pma.StationService;
import com.calravel.rbm.impl.TimeUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class LiveFragmentViewModel extends ViewModel implements DefaultLifecycleObserver {
    private static final String TAG = LiveFragmentViewModel.class.getSimpleName();

    /**
     * Floor for the feeds timer's initial delay, so an overdue refresh fires at once rather than
     * with a negative delay.
     */
    private static final long SIGNAL = 0L;
    private static final long STATION_LAYOUT_UPDATE_MILLIS = TimeUtils.minutes(15);

    private final MutableLiveData<StationGroup> stationGroupUpdates = new MutableLiveData<>();
    private final MutableLiveData<Boolean> progress = new MutableLiveData<>();
    private final AtomicReference<Disposable> timerRefreshStations = new AtomicReference<>();
    private final AtomicReference<Disposable> timerRefreshFeeds = new AtomicReference<>();
    private final AtomicReference<Disposable> requestStations = new AtomicReference<>();
    /**
     * Wall-clock millis of the last feeds tick. It starts at 0, so the first scheduling fires
     * immediately.
     */
    private final AtomicLong feedsRefreshTimestamp = new AtomicLong();
    private final StationService stationService;

    public LiveFragmentViewModel() {
        stationService = App.ctx().stationService();
    }

    public LiveData<StationGroup> getStationGroupUpdates() {
        return stationGroupUpdates;
    }

    public LiveData<Boolean> getProgress() {
        return progress;
    }

    /**
     * Reads the app model directly, which may differ from the latest value posted to
     * stationGroupUpdates.
     */
    public StationGroup getStationGroup() {
        return App.ctx().model().getStationGroup();
    }

    public void refreshScreen() {
        requestStations();
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        scheduleRefreshFeeds();
        scheduleRefreshStations();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        // Setting null disposes the feeds timer. The stations timer keeps running while paused.
        DisposableHelper.set(timerRefreshFeeds, null);
    }

    @Override
    protected void onCleared() {
        DisposableHelper.dispose(timerRefreshFeeds);
        DisposableHelper.dispose(timerRefreshStations);
        DisposableHelper.dispose(requestStations);
    }

    private void scheduleRefreshFeeds() {
        // Resuming keeps the 15-minute cadence: if the last tick was 10 minutes ago the first tick
        // comes after 5 minutes, and if it was 20 minutes ago it comes at once.
        long since = System.currentTimeMillis() - feedsRefreshTimestamp.get();
        long timeout = STATION_LAYOUT_UPDATE_MILLIS;
        long initialDelay = Math.max(SIGNAL, timeout - since);

        Disposable disposable = Observable.interval(initialDelay, timeout, TimeUnit.MILLISECONDS)
                .doOnNext(signal -> feedsRefreshTimestamp.set(System.currentTimeMillis()))
                .subscribe(signal -> requestStations(), this::handleError);
        DisposableHelper.set(timerRefreshFeeds, disposable);
    }

    private void scheduleRefreshStations() {
        // The first tick comes when the station service's data expires, then every
        // EXPIRATION_TIMEOUT. refreshStations runs on the io scheduler, its exceptions are logged
        // inside the tick so the timer keeps going, and a result triggers a new fetch.
        long delay = stationService.getTimeToExpiration();
        Disposable disposable = Observable.interval(delay, StationService.EXPIRATION_TIMEOUT.toMillis(), TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(signal -> Exceptional.of(stationService::refreshStations)
                                .ifPresent(stationGroup -> requestStations())
                                .ifException(this::handleError)
                        , this::handleError);
        DisposableHelper.set(timerRefreshStations, disposable);
    }

    private void requestStations() {
        // Storing the new disposable cancels any fetch still in flight. postValue is used because
        // results and progress changes arrive off the main thread.
        Disposable disposable = stationService.getStationGroup()
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(d -> progress.postValue(true))
                .doOnTerminate(() -> progress.postValue(false))
                .subscribe(stationGroupUpdates::postValue, this::handleError);
        DisposableHelper.set(requestStations, disposable);
    }

    private void handleError(Throwable e) {
        // Errors are only logged. The LiveData keeps its last value and the progress flag has
        // already been reset.
        Log.i(TAG, "Error during daily stations update", e);
    }
}
