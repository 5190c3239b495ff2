/*
 * Gathers the app's metrics behind MetricsModel. The constructor builds the analytics sink,
 * passing a null FirebaseAnalytics when Google services are unavailable. It also stores itself as
 * the static instance and sets up screen-name dispatch. sendMetrics fills a Data record with a
 * sequence number and device and app details, then posts it as XML to the RBM server on an IO
 * thread. It does so only when the sendRbmMetrics flag is true, and failures are logged, not
 * retried.
 */
package com.calravel.pra.metrics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.android.util.Device;
import com.calravel.commons.connection.http.Httpx;
import com.calravel.messaging.GoogleServices;
import com.calravel.model.MetricsModel;
import com.calravel.pra.metrics.google.Analytics;
import com.calravel.pra.metrics.google.Dynamic;
import com.calravel.rbm.RbmApi;
import com.calravel.rbm.data.metrics.Data;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.io.StringWriter;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

/**
 * The app's metrics: Firebase Analytics events ({@link #analytics()}, screen names) and, where the station
 * asks for them ({@code R.bool.sendRbmMetrics}), user action records posted to the RBM server.
 */
public class Metrics implements MetricsModel {

    private static final String TAG = "Metrics";
    private static final String PATH_METRICS = "/user/metrics.xml";

    /**
     * Set by the constructor; null until a Metrics has been built, and replaced when another one
     * is built.
     */
    private static Metrics instance;

    private final Analytics analytics;
    /**
     * Gives each record a sequence number starting at 1, shared by all threads that call
     * sendMetrics.
     */
    private final AtomicInteger recordId = new AtomicInteger();

    public Metrics(App app) {
        FirebaseAnalytics fba = GoogleServices.isAvailable() ? FirebaseAnalytics.getInstance(app) : null;
        analytics = new Dynamic(fba).get();
        instance = this;
        MetricsHelper.setupDefaultMetricScreenNameDispatcher(app);
    }

    public static Metrics getInstance() {
        return instance;
    }

    @Override
    public Analytics analytics() {
        return analytics;
    }

    @Override
    public void setScreenName(Activity activity, String screenName) {
        // Logs the activity's simple class name together with the given screen name.
        analytics.screenView(activity.getClass().getSimpleName(), screenName);
    }

    /** Records a user action ({@code type}, {@code detail}) at navigation depth {@code depth}. */
    public void sendMetrics(Context context, Action.Type<?> type, Action.Detail detail, int depth) {
        if (!Res.bool(R.bool.sendRbmMetrics)) {
            return;
        }
        Data data = new Data(recordId.incrementAndGet())
                .actionType(type)
                .actionDetails(detail)
                .depth(depth);
        data.audioDetail = MetricsHelper.determineAudioDetail(context);
        data.deviceId = App.ctx().getDeviceId_2();
        data.deviceType = Device.name();
        data.osName = Device.OS.name();
        data.osVersion = android.os.Build.VERSION.RELEASE;
        data.appName = App.getApplicationName();
        data.appVersion = App.getApplicationVersion();

        // post runs off the calling thread; any exception it throws reaches the error callback and
        // is only logged.
        Completable.fromAction(() -> post(data))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> Log.d(TAG, "Metrics send!"), e -> Log.e(TAG, "Metrics error", e));
    }

    private static void post(Data data) throws Exception {
        StringWriter xml = new StringWriter();
        new Persister(new AnnotationStrategy()).write(data, xml);
        // Try-with-resources closes the response body even when the status check throws.
        try (Response response = Httpx.request(RbmApi.config.baseUrl + PATH_METRICS)
                .post(Httpx.MEDIA_TYPE_XML, xml.toString())
                .execute()) {
            // A non-2xx reply becomes an error, so it is logged as a failure rather than as sent.
            if (!response.isSuccessful()) {
                throw new java.io.IOException("Metrics rejected: " + response);
            }
        }
    }

    /** The user actions and audio events recorded by {@link #sendMetrics}. */
    public static final class Action extends com.calravel.rbm.data.metrics.Action {
        private Action() {
            super(null, null);
        }
    }
}
