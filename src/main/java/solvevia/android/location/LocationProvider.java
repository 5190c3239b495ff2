package solvevia.android.location;

import solvevia.android.gms.base.Gms;

import android.location.Location;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Selects Play Services location when available, otherwise the platform LocationManager.
 */
public abstract class LocationProvider {

	/**
	 * With no activity, neither provider attempts recovery, so errors reach the subscriber
	 * unchanged.
	 */
	public static Single<LocationProvider> get() {
		return requestProvider(null);
	}

	/*
	 * Returned provider is platform-dependent. In order to make him actually ready to work, you should provide FragmentActivity param,
	 * which will be used in case of recoverable state (GMS provider: Play Services connection error; android provider: location settings are disabled).
	 *
	 * FragmentActivity param is Nullable to make it possible to use LocationProvider service in background context.
	 */
	public static Single<LocationProvider> get(@Nullable FragmentActivity activity) {
		return requestProvider(activity);
	}

	public static Observable<Location> locations(@Nullable FragmentActivity activity) {
		return requestProvider(activity)
				.flatMapObservable(LocationProvider::location);
	}

	public abstract Observable<Location> location();

	private static final String TAG= "LocationProvider";

	private static Single<LocationProvider> requestProvider(@Nullable FragmentActivity activity)
	{
		// Any failure of the Play Services check falls back to the platform provider.
		return Gms.check(Gms.Component.LOCATION)
				.map(it -> it == ConnectionResult.SUCCESS
						? new PlayServicesLocationProvider(activity)
						: (LocationProvider) new AndroidLocationProvider(activity))
				.onErrorReturnItem(new AndroidLocationProvider(activity));
	}

	/**
	 * Shared by both providers and overwritten by every emitted fix; null until the first one.
	 */
	@Nullable
	private static Location sLastKnown;

	@Nullable
	public static Location getLastKnown() {
		return sLastKnown;
	}

	static void setLastKnown(@Nullable Location location) {
		sLastKnown= location;
	}
}
