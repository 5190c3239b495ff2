/*
 * Location source built on the platform LocationManager. On subscription it needs both GPS and
 * network enabled. It requests updates from each enabled provider in turn, five seconds apart, and
 * fails with a TimeoutException if no fix arrives within 15 seconds. Each fix is emitted and
 * recorded as the last known location. With an activity, the first "Provider not found" error
 * shows a dialog and opens the location settings, then resubscribes. Later errors, or a declined
 * dialog, reach the subscriber.
 */
package com.calravel.commons.android.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.calravel.commons.R;
import com.calravel.commons.android.app.ActivityResult;
import com.calravel.commons.android.app.BaseApp;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.func.Tuple;
import com.calravel.commons.lang.LangUtils;
import com.calravel.commons.rx.RetryResolution;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

class AndroidLocationProvider extends LocationProvider {

    private static final String E_PROVIDER_NOT_FOUND = "Provider not found";
    private static final String E_TIMEOUT = "No result from any location provider";
    private static final String E_SETTINGS_DECLINED = "Settings declined";
    private static final String E_LOCATION_SERVICE_NOT_FOUND = "Location service not found";

    private final FragmentActivity mActivity;

    AndroidLocationProvider(FragmentActivity activity) {
        mActivity = activity;
    }

    @Override
    public Observable<Location> location() {
        return Observable.<Location>create(AndroidLocationProvider::setupProvider)
              .compose(this::setupRecovery);
    }


    private static void setupProvider(ObservableEmitter<Location> emitter) {
        getService().ifPresentOrElse(
                        service -> onService(service, emitter),
                        err(emitter, E_LOCATION_SERVICE_NOT_FOUND));
    }

    private static Optional<LocationManager> getService() {
        return Optional.ofNullable((LocationManager) BaseApp.getInstance().getSystemService(Context.LOCATION_SERVICE));
    }

    private static void onService(LocationManager service, ObservableEmitter<Location> emitter) {
        if (isMainProvidersEnabled(service)) {
            // The no-argument Handler binds to the current thread's Looper, so subscription has to
            // happen on a thread with a Looper.
            Handler handler = new Handler();
            Object token = new Object();
            Runnable timeout = err(emitter, new TimeoutException(E_TIMEOUT));
            // Every fix removes the timeout callback, so the timeout fires only if no fix has
            // arrived within 15 seconds.
            LocationListener adapter = createAdapter(emitter, () -> handler.removeCallbacks(timeout));
            // Pairs each enabled provider with a start time five seconds apart. With GPS, passive
            // and network all enabled, these start at t, t+5000 and t+10000 ms. The zip stops when
            // the providers run out, and findLast only detects the case where no provider was
            // posted.
            Stream.zip(
                    getAllProviders(service),
                    getDelays(),
                    Tuple::of)
                  .peek(tuple -> handler.postAtTime(() ->
                          service.requestLocationUpdates(tuple.get1(), 0/*mMinTime*/, 0/*mMinDistanceMeters*/, adapter),
                          token, tuple.get2()))
                  .findLast()
                  .executeIfAbsent(err(emitter, E_PROVIDER_NOT_FOUND));

            // The 15-second limit counts from subscription, not from the later staggered requests.
            handler.postAtTime(timeout, token,
                                   SystemClock.uptimeMillis() + TimeUnit.SECONDS.toMillis(15));

            // Disposal removes the listener and, through the shared token, every still-pending
            // request and the timeout.
            emitter.setCancellable(() -> {
                service.removeUpdates(adapter);
                handler.removeCallbacksAndMessages(token);
            });
        } else {
            err(emitter, E_PROVIDER_NOT_FOUND).run();
        }
    }

    /**
     * Passive is not required here; only GPS and network both being enabled lets a request start.
     */
    private static boolean isMainProvidersEnabled(LocationManager service) {
        return Stream.of(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                .allMatch(service::isProviderEnabled);
    }

    private static Stream<String> getAllProviders(LocationManager service) {
        return Stream.of(
                LocationManager.GPS_PROVIDER,
                LocationManager.PASSIVE_PROVIDER,
                LocationManager.NETWORK_PROVIDER)
                .filter(service::isProviderEnabled);
    }

    private static Stream<Long> getDelays() {
        return Stream.iterate(SystemClock.uptimeMillis(), v -> v + TimeUnit.SECONDS.toMillis(5));
    }

    private static LocationListener createAdapter(ObservableEmitter<Location> emitter, Runnable onLocation) {
        return new LocationListener() {
            @Override
            public void onLocationChanged(Location l) {
                onLocation.run();
                emitter.onNext(l);
                setLastKnown(l);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
                // skip
            }

            @Override
            public void onProviderDisabled(String provider) {
                // skip, catch timeout
            }
        };
    }


    /**
     * Without an activity no settings dialog can be shown, so errors pass straight through.
     */
    private Observable<Location> setupRecovery(Observable<Location> x) {
        return mActivity != null
                ? x.retryWhen(recover(mActivity))
                : x;
    }

    private static RetryResolution recover(FragmentActivity activity) {
        // The counter lives in the handler built by this call, which caps each location() stream
        // at one settings prompt.
        AtomicInteger attemptCount = new AtomicInteger(0);
        return completableObservable -> completableObservable.flatMap(t -> {
            if (E_PROVIDER_NOT_FOUND.equals(t.getMessage())
                    && attemptCount.incrementAndGet() == 1) {
                return openSettings(activity);
            }
            return Observable.error(t);
        });
    }

    /**
     * A positive click completes the dialog step, and then the settings screen is opened.
     * Single.defer delays the launch until that click. Whatever the settings screen returns
     * triggers a retry; negative or cancel errors with "Settings declined" and ends retrying.
     */
    private static Observable<ActivityResult> openSettings(FragmentActivity activity) {
        return Completable.create(emitter -> new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.android_location_provider_settings_message))
                .setNegativeButton(activity.getString(R.string.android_location_provider_cancel), (dialog, which) ->
                        emitter.onError(LangUtils.error(E_SETTINGS_DECLINED)))
                .setPositiveButton(activity.getString(R.string.android_location_provider_ok), (dialog, which) ->
                        emitter.onComplete())
                .setOnCancelListener(dialog ->
                        emitter.onError(LangUtils.error(E_SETTINGS_DECLINED)))
                .show())
                .andThen(Single.defer(() -> Ctx.startActivityForResult(activity, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))))
                .toObservable();
    }


    private static Runnable err(ObservableEmitter<Location> emitter, String msg) {
        return () -> emitter.onError(LangUtils.error(msg));
    }

    private static Runnable err(ObservableEmitter<Location> emitter, Throwable t) {
        return () -> emitter.onError(t);
    }
}
