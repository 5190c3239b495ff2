package com.calravel.model;

import android.app.Activity;

import com.calravel.pra.metrics.google.Analytics;

/** The app's metrics (see {@link com.calravel.pra.metrics.Metrics}). */
public interface MetricsModel {

    Analytics analytics();

    /** Logs that {@code activity} shows the screen {@code screenName}. */
    void setScreenName(Activity activity, String screenName);
}
