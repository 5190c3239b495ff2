/*
 * Location source built on the fused location client. Each subscription first checks the device's
 * location settings against a high-accuracy request with a 10-second interval and a 5-second
 * fastest interval. Updates are requested on the main looper only if that check succeeds and the
 * stream is still live. A failed check is emitted as an error. With an activity, Gms.recover can
 * then resolve it and resubscribe.
 */
package com.calravel.commons.android.location;

import android.location.Location;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;
import com.calravel.commons.android.app.BaseApp;
import com.calravel.commons.android.gms.base.Gms;

import io.reactivex.Observable;

class PlayServicesLocationProvider extends LocationProvider {

    private FragmentActivity mActivity;

    PlayServicesLocationProvider(FragmentActivity activity) {
        mActivity = activity;
    }

    @Override
    public Observable<Location> location() {
        return mActivity != null
                ? locationImpl().retryWhen(Gms.recover(mActivity))
                : locationImpl();
    }

    private Observable<Location> locationImpl() {
        return Observable.create(emitter -> {
            FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(BaseApp.getInstance());
            LocationRequest locationRequest = new LocationRequest();
            LocationCallback locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    Location last = locationResult.getLastLocation();
                    // Results with no last location are skipped rather than emitted.
                    if (last != null) {
                        emitter.onNext(last);
                        setLastKnown(last);
                    }
                }

                @Override
                public void onLocationAvailability(LocationAvailability locationAvailability) {
                }
            };

            locationRequest.setInterval(10000);
            locationRequest.setFastestInterval(5000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            // Registered before the asynchronous settings check, so a disposal during the check
            // still removes the callback. The success listener also skips registration once
            // disposed.
            emitter.setCancellable(() -> {
                locationClient.removeLocationUpdates(locationCallback);
            });

            LocationSettingsRequest.Builder settingsBuilder = new LocationSettingsRequest.Builder()
                  .addLocationRequest(locationRequest);
            Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(BaseApp.getInstance())
                  .checkLocationSettings(settingsBuilder.build());

            task.addOnSuccessListener(response -> {
                if (!emitter.isDisposed()) {
                    // Callbacks run on the main thread whatever thread subscribed.
                    locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
                }
            });

            task.addOnFailureListener(e -> {
                if (!emitter.isDisposed()) {
                    // A settings failure such as ResolvableApiException is forwarded so that the
                    // retry handler can offer resolution.
                    emitter.onError(e);
                }
            });
        });
    }
}
