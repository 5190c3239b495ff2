/*
 * Base type for location sources plus factory methods that pick an implementation. The fused Play
 * services provider is used when the location library is present and availability reports
 * ConnectionResult.SUCCESS. The platform provider is used otherwise, including when the check
 * fails. The most recent fix from any provider is kept in a shared static field.
 */
package com.calravel.commons.android.location;

import android.location.Location;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.calravel.commons.android.gms.base.Gms;

import io.reactivex.Observable;
import io.reactivex.Single;

public abstract class LocationProvider {

    private static final String TAG = "LocationProvider";

    /**
     * Shared by every provider instance and written by the subclasses on each fix, without
     * synchronization.
     */
    private static Location sLastKnown;

    public abstract Observable<Location> location();


    public static Single<LocationProvider> get()  {
        return requestProvider(null);
    }

    public static Single<LocationProvider> get(FragmentActivity fragmentActivity) {
        return requestProvider(fragmentActivity);
    }

    public static Observable<Location> locations(FragmentActivity activity) {
        return requestProvider(activity).flatMapObservable(LocationProvider::location);
    }

    /**
     * A null activity yields providers that do not attempt any user-facing recovery. The fallback
     * instance for onErrorReturnItem is constructed on every call, even when it goes unused.
     */
    private static Single<LocationProvider> requestProvider(FragmentActivity fragmentActivity) {
        return Gms.check(Gms.Component.LOCATION)
                .map(gmsAvailability -> gmsAvailability == ConnectionResult.SUCCESS
                        ? new PlayServicesLocationProvider(fragmentActivity)
                        : new AndroidLocationProvider(fragmentActivity))
                .onErrorReturnItem(new AndroidLocationProvider(fragmentActivity));
    }

    public static Location getLastKnown() {
        return sLastKnown;
    }

    static void setLastKnown(Location location) {
        sLastKnown = location;
    }
}
