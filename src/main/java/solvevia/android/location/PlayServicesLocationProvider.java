/*
 * Streams locations from the Play Services fused location client as an Observable. Each
 * subscription first checks the device location settings against a high-accuracy request. Only if
 * that check succeeds does it start updates on the main looper; if it fails, it emits the settings
 * error. When an activity was given, failures are retried through Gms.recover, and disposal
 * removes the location callback.
 */
package solvevia.android.location;

import solvevia.android.app.BaseApp;
import solvevia.android.gms.base.Gms;

import android.location.Location;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

import io.reactivex.Observable;

class PlayServicesLocationProvider extends LocationProvider {

	@Nullable
	private FragmentActivity mActivity;

	PlayServicesLocationProvider(@Nullable FragmentActivity activity)
	{
		mActivity = activity;
	}

	@Override
	@RequiresPermission(anyOf = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"})
	public Observable<Location> location() {
		// Each retry resubscribes, which reruns the whole setup, including the settings check.
		return (mActivity != null) ? locationImpl().retryWhen(Gms.recover(mActivity)) : locationImpl();
	}

	@RequiresPermission(anyOf = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"})
	private Observable<Location> locationImpl() {
		return Observable.create(e -> {
				FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(BaseApp.getInstance());
				LocationRequest request = new LocationRequest();
				// Updates are asked for every 10 s but accepted as often as every 5 s.
				request.setInterval(10000);
				request.setFastestInterval(5000);
				request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
				LocationCallback locationCallback = new LocationCallback() {
					@Override
					public void onLocationResult(LocationResult locationResult) {
						Location location = locationResult.getLastLocation();
						// A result with no last location is skipped, since RxJava does not allow
						// null items.
						if (location != null) {
							e.onNext(location);
							LocationProvider.setLastKnown(location);
						}
					}

					@Override
					public void onLocationAvailability(LocationAvailability locationAvailability) {

					}
				};
				// Set before the asynchronous settings check, so a disposal at any point is
				// covered.
				e.setCancellable(() -> client.removeLocationUpdates(locationCallback));

				// Updates are requested only after the location settings check succeeds
				LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(request);
				SettingsClient settings = LocationServices.getSettingsClient(BaseApp.getInstance());

				Task<LocationSettingsResponse> task = settings.checkLocationSettings(builder.build());
				task.addOnSuccessListener(response -> {
					// The task completes later, and this check keeps a disposed subscription from
					// starting updates that nothing would remove.
					if (!e.isDisposed()) {
						client.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
					}
				});
				task.addOnFailureListener(ex -> {
					if (!e.isDisposed()) {
						// The task's exception is passed on unchanged, so the retryWhen handler
						// receives the original error.
						e.onError(ex);
					}
				});
			});
	}

}
