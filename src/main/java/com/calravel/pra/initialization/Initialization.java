/*
 * Runs the app's one-time startup sequence and publishes its progress as State values on a
 * BehaviorSubject that screens observe through getState. Each created activity passes through
 * ensureInitBefore. The first call emits STARTED and runs processStart on the io scheduler, and
 * activities other than the startup and sign-in screens are replaced by InitialActivity until the
 * subject completes. processStart waits up to 10 seconds for connectivity, then either asks for
 * station selection or, for a branded build, runs startBranded, which loads the station group with
 * retries and preloads schedules. Pushing RETRY or RESTART_BRANDED onto the subject reruns the
 * matching step.
 */
package com.calravel.pra.initialization;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.calravel.App;
import com.calravel.R;
import com.calravel.activity.AddStationActivity;
import com.calravel.activity.InitialActivity;
import com.calravel.commons.android.app.DefaultActivityLifecycleCallbacks;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.connection.http.Httpx;
import com.calravel.commons.func.trycatch.Try;
import com.calravel.configuration.SettingsProvider;
import com.calravel.model.StationUtils;
import com.calravel.pma.StationService;
import com.calravel.pma.alarm.Alarm;
import com.calravel.pma.feature.nowplaying.LoadSchedule;
import com.calravel.pra.allegsw.membership.AllegswLoginIntegration;
import com.calravel.pra.registration.Registration;
import com.calravel.pra.registration.app.InteractorImpl;
import com.calravel.pra.registration.app.RegistrationActivity;
import com.calravel.rbm.data.Station;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.reactivestreams.Publisher;

public class Initialization {
    private static final String TAG = Initialization.class.getSimpleName();

    /**
     * Progress steps pushed onto the state subject; callers can also push RETRY or RESTART_BRANDED
     * through getState to rerun processStart or startBranded.
     */
    public enum State {
        REQUESTING_STATION_SELECTION,
        REQUESTING_REGISTRATION,
        @Deprecated
        RESTART_BRANDED,
        RETRY,
        WAITING_FOR_CONNECTION,
        CONNECTION_ESTABLISHED,
        CONNECTION_ERROR,
        SERVICE_ERROR_RETRY,
        STARTED
    }

    private static final int WAITING_FOR_WIFI_TIMEOUT = 10000; // in ms = 10 sec
    /**
     * With 5 attempts and a 5-second delay, loadStationGroup calls the service at most 5 times,
     * waiting 5 seconds between tries; the fifth failure ends retrying and blockingGet fails
     * instead of returning stations.
     */
    private static final int LOADING_STATIONS_RETRY_ATTEMPTS = 5;
    private static final long LOADING_STATIONS_RETRY_DELAY_SEC = 5;

    private final StationService stationService;
    /**
     * The BehaviorSubject replays its latest State to late subscribers; hasValue means startup has
     * begun and hasComplete means it has finished, and ensureInitBefore uses both as guards.
     */
    private final BehaviorSubject<State> state = BehaviorSubject.create();

    public Initialization(StationService stationService) {
        this.stationService = stationService;
    }

    public void registerActivityOnCreateListener(App app) {
        app.registerActivityLifecycleCallbacks(new DefaultActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ensureInitBefore(activity);

            }
        });
    }

    public void ensureInitBefore(Activity activity) {
        boolean skipOnStart = state.hasComplete();
        if (skipOnStart) {
            return;
        }


        // Only the startup, registration, station-picking and third-party sign-in screens may open
        // before initialization completes; any other activity is closed and InitialActivity is
        // brought up in its place.
        if (!(activity instanceof InitialActivity
                || activity instanceof RegistrationActivity
                || activity instanceof AddStationActivity
                || activity instanceof FacebookActivity
                || activity instanceof SignInHubActivity)) {
            if (!state.hasComplete()) {
                activity.finish();
                activity.startActivity(new Intent(activity, InitialActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                );
            }
        }

        // Only the first call starts the pipeline; later calls still redirect activities above,
        // but must not subscribe again or rerun processStart.
        boolean initStarted = state.hasValue();
        if (initStarted) {
            return;
        }


        BehaviorSubject<State> streamState = this.state;
        streamState.onNext(State.STARTED);

        // processStart runs on the io scheduler so the activity callback returns at once.
        Completable.fromAction(() -> processStart(streamState))
                .subscribeOn(Schedulers.io())
                .subscribe();

        // These listeners attach after STARTED was emitted, so the subject replays STARTED to them
        // and both filters drop it; they react only to RESTART_BRANDED or RETRY pushed later.
        streamState
                .filter(State.RESTART_BRANDED::equals)
                .observeOn(Schedulers.io())
                .subscribe(__ -> startBranded(App.getSettings().getStationId(), streamState));

        streamState
                .filter(State.RETRY::equals)
                .observeOn(Schedulers.io())
                .subscribe(__ -> processStart(streamState));
    }

    private void processStart(Subject<State> streamState) {
        if (App.ctx().model().isRbmUserAuthorized()) {
            Httpx.installBasicAuthenticator(App.getSettings().getUserLogin(), App.getSettings().getUserPassword());
        }

        SettingsProvider settings = App.ctx().getSettings();

        // Example: a build value of 0 means not branded, so the stored id is kept and the user is
        // asked to pick a station; a build value of 42 with a stored 7 saves 42 and starts the
        // branded flow.
        int stationIdFromBuild = getBrandStationId();
        boolean stationIdHasChanged = settings.getStationId() != stationIdFromBuild;
        boolean buildWithBrandedStation = stationIdFromBuild != 0;
        int stationId = buildWithBrandedStation
                ? stationIdFromBuild
                : settings.getStationId();

        // a branded build overrides the stored station id with its own
        if (buildWithBrandedStation && stationIdHasChanged) {
            settings.setStationId(stationId);
        }

        // Cold interval: each subscriber gets its own ticks, the first immediately, polling
        // App.isDeviceOnline once per second.
        Observable<Boolean> onlineChecker =
                Observable
                        .interval(0, 1, TimeUnit.SECONDS)
                        .map(aLong -> App.isDeviceOnline());

        Single<Boolean> onceNetworkAvailable =
                onlineChecker
                        .filter(isDeviceOnline -> isDeviceOnline)
                        .firstOrError()
                        .doOnSubscribe(disposable -> streamState.onNext(State.WAITING_FOR_CONNECTION))
                        .doOnSuccess(isDeviceOnline -> streamState.onNext(State.CONNECTION_ESTABLISHED));

        // Fast path: if the first poll already reports online, onceNetworkAvailable is never
        // subscribed and WAITING_FOR_CONNECTION is never emitted; otherwise polling continues
        // until the device is online. The timeout covers the whole wait, so after 10 seconds
        // offline the error branch emits CONNECTION_ERROR.
        onlineChecker
                .firstElement()
                .filter(isDeviceOnline -> isDeviceOnline)
                .switchIfEmpty(onceNetworkAvailable)
                .ignoreElement()
                .timeout(WAITING_FOR_WIFI_TIMEOUT, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .subscribe(() -> {
                    // Exceptions from startBranded, such as a station list that still fails after
                    // all retries, are turned into CONNECTION_ERROR.
                    if (buildWithBrandedStation) {
                        try {
                            startBranded(stationId, streamState);
                        } catch (Exception e) {
                            logError(e);
                            streamState.onNext(State.CONNECTION_ERROR);
                        }
                    } else {
                        streamState.onNext(State.REQUESTING_STATION_SELECTION);
                    }
                }, throwable -> {
                    logError(throwable);
                    streamState.onNext(State.CONNECTION_ERROR);
                });
    }

    /**
     * Runs in order on the calling thread: the daily membership status check (a failure is only
     * logged), the blocking station load, then the registration check. A non-null form config
     * means registration is still needed unless an alarm is due to play; otherwise the subject
     * completes, which ends initialization for good.
     */
    private void startBranded(int stationId, Subject<State> streamState) {
        Try<Void> result = Try.run(AllegswLoginIntegration::ensureUserStatusOnDaylyBasis);
        if (result.isFailure()) {
            Log.e(TAG, "error checking AllegswLoginIntegration", result.getException());
        }

        loadStationGroup(stationId, streamState);

        Try<Registration.FormConfig> registration = checkRegistration();
        if (registration.isSuccess() && registration.get() != null && !Alarm.shouldPlayAlarm) {
            StationUtils.isStreamsChanged = false;
            streamState.onNext(State.REQUESTING_REGISTRATION);
        } else {
            streamState.onComplete();
        }
    }

    private Try<Registration.FormConfig> checkRegistration() {
        return new InteractorImpl().checkLogin();
    }

    /**
     * Blocks until the station group loads, retrying through countAndWait, then stores the name of
     * the station whose id matches and preloads every station's schedule; if no station matches,
     * the stored name stays as it was.
     */
    private void loadStationGroup(int stationId, Subject<State> streamState) {
        AtomicInteger failsCount = new AtomicInteger();

        Function<Flowable<Throwable>, Publisher<?>> errorFlowableFunc =
                countAndWait(LOADING_STATIONS_RETRY_ATTEMPTS, LOADING_STATIONS_RETRY_DELAY_SEC,
                        TimeUnit.SECONDS, Schedulers.newThread());

        // Example with 5 attempts: failures 1 to 4 each emit SERVICE_ERROR_RETRY before the wait,
        // and the fifth emits nothing because retrying stops there.
        Consumer<Throwable> onServiceErrorCallback = throwable -> {
            if (failsCount.incrementAndGet() != LOADING_STATIONS_RETRY_ATTEMPTS)
                streamState.onNext(State.SERVICE_ERROR_RETRY);
        };

        // Wrapping the blocking service call in fromCallable lets retryWhen rerun the whole call
        // on each resubscription.
        Callable<List<Station>> callable = () -> stationService.getStationGroup().blockingGet().getStations();

        Single<List<Station>> stationsListSingle = Single.fromCallable(callable);
        List<Station> stations =
                stationsListSingle
                        .doOnError(onServiceErrorCallback)
                        .retryWhen(errorFlowableFunc)
                        .blockingGet();
        for(Station station : stations) {
            if (station.getId() == stationId) {
                App.getSettings().setStationName(station.getName());
                break;
            }
        }
        for (Station station : stations) {
            new LoadSchedule(station).call();
            LoadSchedule.getProgramName(station);
        }
    }

    /**
     * Station id taken from the build's resources; 0 means a non-branded build. Being protected, a
     * subclass can supply another id.
     */
    protected int getBrandStationId() {
        return Res.intg(R.integer.stationId);
    }

    /**
     * Retry handler for retryWhen: each error is counted, logged, then mapped to a timer whose
     * tick makes retryWhen resubscribe after the delay. Once the count reaches numRetries,
     * takeWhile completes the sequence and retrying stops, so numRetries 5 gives four waits and
     * five tries in all.
     */
    private static Function<Flowable<Throwable>, Publisher<?>> countAndWait(
            int numRetries,
            long delay,
            TimeUnit timeUnit,
            Scheduler scheduler
    ) {
        return errors -> errors
                .takeWhile(createCounter(numRetries))
                .doOnNext(Initialization::logError)
                .flatMap(createTimer(delay, timeUnit, scheduler));
    }

    /**
     * The counter lives in the closure, so each predicate made here counts on its own; the nth
     * call returns false when n equals numRetries, and a numRetries below 1 never matches.
     */
    private static <T> Predicate<T> createCounter(int numRetries) {
        AtomicInteger counter = new AtomicInteger();
        return i -> counter.incrementAndGet() != numRetries;
    }

    private static <T> Function<T, Publisher<?>> createTimer(
            long delay,
            TimeUnit timeUnit,
            Scheduler scheduler
    ) {
        return i -> Flowable.timer(delay, timeUnit, scheduler);
    }

    private static void logError(Throwable throwable) {
    }

    /**
     * Returns the live subject, so callers can both observe progress and push states such as
     * RETRY.
     */
    public Subject<State> getState() {
        return state;
    }
}
