/*
 * Checks Google Play services in two steps. Reflection first confirms that each requested
 * library's signature class is on the classpath, and only then is GoogleApiAvailability asked for
 * its status code. recover() supplies a retry handler for Rx streams that fail with
 * ResolvableApiException. It launches the resolution intent and retries when the user returns with
 * RESULT_OK. Any other error ends the retries.
 */
package com.calravel.commons.android.gms.base;

import android.app.Activity;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.annimon.stream.Stream;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.common.base.Joiner;
import com.calravel.commons.android.app.ActivityResult;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.lang.LangUtils;
import com.calravel.commons.lang.Reflections;
import com.calravel.commons.rx.RetryResolution;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

public class Gms {

    private static final String TAG = "Gms";


    /**
     * An array that LangUtils.isNotEmpty reports as empty falls back to checking BASE only. The
     * result is the availability code, with ConnectionResult.SUCCESS meaning usable, or an error
     * listing the missing components; errors are also logged as warnings.
     */
    public static Single<Integer> check(Component... components) {
        if (!LangUtils.isNotEmpty(components)) components = new Component[] {Component.BASE};
        List<Component> missed = Stream.of(components)
                .filterNot(Component::isLibraryAdded)
                .toList();
        // Single.just receives an already computed value, so availability is queried when check()
        // is called, not on subscription.
        return (missed.isEmpty()
                ? Single.just(getAvailabilityResult())
                : Single.<Integer>error(LangUtils.error("Missed libs for: " + Joiner.on(",").join(missed))))
                .doOnError(t -> Log.w(TAG, t))
                .doOnSuccess(i -> {}
        );
    }

    private static int getAvailabilityResult() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Ctx.get());
    }


    public static RetryResolution recover(FragmentActivity fragmentActivity) {
        // Each upstream error either becomes a resolution attempt, whose success emission triggers
        // a resubscribe, or is passed on as an error, which stops retrying.
        return completables -> completables.flatMap(e -> (e instanceof ResolvableApiException
                ? resolve((ResolvableApiException) e, fragmentActivity).toObservable()
                : Observable.error(e)));
    }

    private static Single<ActivityResult> resolve(ResolvableApiException e, FragmentActivity activity) {
        return Ctx.startIntentSenderForResult(activity,
                e.getResolution().getIntentSender(), null, 0, 0, 0, null)
                .flatMap(
                res -> res.code == Activity.RESULT_OK
                        ? Single.just(res)
                        : Single.error(LangUtils.error("Settings not fixed")));
    }


    /**
     * Each constant names a class whose presence on the classpath shows that the matching Play
     * services library is linked in.
     */
    public enum Component {
        BASE(Signature.BASE), LOCATION(Signature.LOCATION);

        public final String signatureClassName;

        Component(String signatureClassName) {
            this.signatureClassName = signatureClassName;
        }

        public boolean isLibraryAdded() {
            return Reflections.isClassAvailable(signatureClassName);
        }
    }

    private static class Signature {
        private Signature() {}

        static final String BASE = "com.google.android.gms.common.GoogleApiAvailability";
        static final String LOCATION = "com.google.android.gms.location.LocationServices";
    }
}
