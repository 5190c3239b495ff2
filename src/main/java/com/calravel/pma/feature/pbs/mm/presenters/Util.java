package com.calravel.pma.feature.pbs.mm.presenters;

import android.os.SystemClock;

/**
 * Book-keeping of the ads shown before PBS videos.
 */
public final class Util {
    /** When the last ad started ({@link SystemClock#elapsedRealtime()}), 0 before any. */
    private static volatile long lastAdsStart;

    private Util() {
    }

    /**
     * Call when an ad starts. Elapsed realtime is unaffected by wall-clock changes and keeps
     * counting in deep sleep.
     */
    public static void recordAdsStart() {
        lastAdsStart = SystemClock.elapsedRealtime();
    }
}
