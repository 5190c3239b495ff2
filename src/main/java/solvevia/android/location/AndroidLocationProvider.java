/*
 * Streams device locations from the platform LocationManager as an Observable. On subscribe, if
 * both GPS and network are enabled, it registers one listener on each enabled provider in turn,
 * five seconds apart. It fails with a timeout if no fix arrives within fifteen seconds, and each
 * fix cancels that timeout. Disposal removes the listener and every pending post. When providers
 * are disabled and an activity was given, the error leads to a single retry after the user accepts
 * a dialog and returns from the location settings screen.
 */
package solvevia.android.location;

import solvevia.android.app.ActivityResult;
import solvevia.android.app.BaseApp;
import solvevia.rx.RetryResolution;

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

import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.fragment.app.FragmentActivity;

import com.solvevia.R;
import com.solvevia.android.app.Ctx;
import com.solvevia.func.Tuple;
import com.solvevia.lang.LangUtils;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NonNls;

class AndroidLocationProvider extends LocationProvider {

	@NonNls
	private static final String E_LOCATION_SERVICE_NOT_FOUND = "Location service not found";
	@NonNls
	private static final String E_PROVIDER_NOT_FOUND = "Provider not found";
	@NonNls
	private static final String E_SETTINGS_DECLINED = "Settings declined";
	@NonNls
	private static final String E_TIMEOUT = "No result from any location provider";

	/**
	 * Null in background use, in which case no settings recovery is attempted.
	 */
	@Nullable
	private final FragmentActivity mActivity;

	AndroidLocationProvider(@Nullable FragmentActivity activity)
	{
		mActivity = activity;
	}

	@Override
	public Observable<Location> location() {
		// Each subscription builds its own handler, listener and timers.
		return Observable.create(AndroidLocationProvider::setupProvider)
				.compose(this::setupRecovery);
	}

	@RequiresPermission(anyOf = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"})
	private static void setupProvider(ObservableEmitter<Location> e) {
		getService()
				.ifPresentOrElse(manager -> onService(manager, e),
						err(e, E_LOCATION_SERVICE_NOT_FOUND));
	}

	private static Optional<LocationManager> getService() {
		// Depends on BaseApp.getInstance being set, which happens in Application.onCreate.
		return Optional.ofNullable((LocationManager)BaseApp.getInstance().getSystemService(Context.LOCATION_SERVICE));
	}

	@RequiresPermission(anyOf = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"})
	private static void onService(LocationManager manager, ObservableEmitter<Location> e) {

		if (isMainProvidersEnabled(manager)) {
			// new Handler() binds to the subscribing thread's Looper, so location() has to be
			// subscribed on a Looper thread such as the main thread.
			Handler handler= new Handler();
			// All posts share this token, so the cancel action can remove every one of them in one
			// call.
			Object token= new Object();
			Runnable timeout= err(e, new TimeoutException(E_TIMEOUT));
			LocationListener adapter = createAdapter(e, () -> handler.removeCallbacks(timeout));
			// Providers are requested one after another, 5 seconds apart
			Stream.zip(getAllProviders(manager), getDelays(), Tuple::create)
					.peek(t -> handler.postAtTime(() -> manager.requestLocationUpdates(t.get1(), 0, 0, adapter), token, t.get2()))
					.findLast()
					.executeIfAbsent(err(e, E_PROVIDER_NOT_FOUND));
			// The timeout counts from setup, not from the last request. With GPS, passive and
			// network enabled, requests are posted at t, t+5s and t+10s, and the timeout fires at
			// t+15s unless a fix came first.
			handler.postAtTime(timeout, token, SystemClock.uptimeMillis() + TimeUnit.SECONDS.toMillis(15));
			// Runs on dispose and after a terminal event, removing the listener and any request or
			// timeout post still pending.
			e.setCancellable(() -> {
				manager.removeUpdates(adapter);
				handler.removeCallbacksAndMessages(token);
			});
		}
		else {
			// This is the message that recover matches in order to offer the settings screen.
			err(e, E_PROVIDER_NOT_FOUND).run();
		}
	}

	/**
	 * Both GPS and network must be on. With only one of them enabled, the device is treated as
	 * having no provider.
	 */
	private static boolean isMainProvidersEnabled(LocationManager manager) {
		return Stream.of(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
				.allMatch(manager::isProviderEnabled);
	}

	private static Stream<String> getAllProviders(LocationManager manager)
	{
		// The order here sets the request order: GPS first, then passive, then network, with
		// disabled ones skipped.
		return Stream.of(LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER, LocationManager.NETWORK_PROVIDER)
		.filter(manager::isProviderEnabled);
	}

	private static Stream<Long> getDelays() {
		// Infinite sequence of now, now+5000 and now+10000 ms on the uptime clock; zip cuts it to
		// the number of providers.
		return Stream.iterate(SystemClock.uptimeMillis(), it -> it + TimeUnit.SECONDS.toMillis(5));
	}

	private static LocationListener createAdapter(ObservableEmitter<Location> e, Runnable onLocation) {
		return new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				onLocation.run();
				e.onNext(location);
				// Records the fix in the shared static value read by
				// LocationProvider.getLastKnown.
				LocationProvider.setLastKnown(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
	}

	private Observable<Location> setupRecovery(Observable<Location> up) {
		// Without an activity there is nothing to show a dialog on, so errors go straight to the
		// subscriber.
		return (mActivity != null) ? up.retryWhen(recover(mActivity)) : up;
	}

	// Opens the location settings once when providers are disabled; any other error is passed on
	private static RetryResolution recover(FragmentActivity a) {
		// The counter lives as long as the Observable returned by location(), so a second provider
		// failure is passed on instead of reopening settings.
		AtomicInteger attempts= new AtomicInteger(0);
		// Because of &&, incrementAndGet runs only for the provider message, so other errors do
		// not use up the single attempt.
		return up -> up.flatMap(t -> E_PROVIDER_NOT_FOUND.equals(t.getMessage()) && attempts.incrementAndGet()==1
				? openSettings(a)
				: Observable.error(t));
	}

	private static Observable<ActivityResult> openSettings(FragmentActivity activity) {
		// OK completes and then opens the location settings. Cancel or dismissing the dialog
		// errors with the declined message, which ends the retry. The settings result, whatever
		// its code, is emitted and so resubscribes the upstream.
		return Completable.create(e -> new AlertDialog.Builder(activity)
				.setMessage(activity.getString(R.string.android_location_provider_settings_message))
				.setNegativeButton(activity.getString(R.string.android_location_provider_cancel), (d, i) -> e.onError(LangUtils.error(E_SETTINGS_DECLINED)))
				.setPositiveButton(activity.getString(R.string.android_location_provider_ok), (d, i) -> e.onComplete())
				.setOnCancelListener(d -> e.onError(LangUtils.error(E_SETTINGS_DECLINED)))
				.show())
				.andThen(Single.defer(() -> Ctx.startActivityForResult(activity, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))))
				.toObservable();
	}

	/**
	 * Wraps the error in a Runnable so it can be passed to ifPresentOrElse, executeIfAbsent and
	 * Handler posts.
	 */
	private static Runnable err(ObservableEmitter<Location> e, String msg) {
		return () -> e.onError(LangUtils.error(msg));
	}

	private static Runnable err(ObservableEmitter<Location> e, Throwable t) {
		return () -> e.onError(t);
	}
}
