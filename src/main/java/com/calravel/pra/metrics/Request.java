/*
 * Posts one metric record on a background task through the app model's RBM API, but only when the
 * sendRbmMetrics boolean resource is true. The listener only logs success or failure, and this
 * code returns nothing to the caller.
 */
package com.calravel.pra.metrics;

import android.util.Log;

import com.solvevia.android.app.RequestException;
import com.solvevia.android.app.RequestListener;
import com.solvevia.android.app.RequestTask;
import com.solvevia.android.app.Res;
import com.calravel.App;
import com.calravel.R;

import java.util.concurrent.Executors;

class Request extends RequestTask<Void> {

    static final String TAG = "Metrics/Request";

    private final Data mRecord;

    Request(Data mRecord) {
        this.mRecord = mRecord;
    }

    static void send(Data data) {
        // When the flag is false, the record is dropped without any log entry.
        if (Res.bool(R.bool.sendRbmMetrics)) {
            // Each send creates its own single-thread executor for that one request.
            new Request(data).execute(Executors.newSingleThreadExecutor(), new MetricsRequestListener());
        }
    }

    @Override
    protected Void loadDataFromNetwork() throws Exception {
        // The task's result type is Void, so there is nothing to hand back and null is returned
        // after posting.
        App.ctx().model().getRbmApi().postMetrics(mRecord);
        return null;
    }

    static class MetricsRequestListener implements RequestListener<Void> {
        @Override
        public void onRequestFailure(RequestException ex) {
            Log.e(TAG, "Metrics error", ex);
        }

        @Override
        public void onRequestSuccess(Void data) {
            Log.d(TAG, "Metrics send!");
        }
    }
}
