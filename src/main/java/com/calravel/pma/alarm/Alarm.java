package com.calravel.pma.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calravel.fragments.PlayerControlHelper;

/**
 * The alarm clock going off. {@link com.calravel.service.AlarmService} fires it: with no screen of the app
 * open it sets {@link #shouldPlayAlarm} and opens the app, else it broadcasts {@link #ACTION_ALARM}, on which the
 * player starts the selected station's live stream ({@link PlayerControlHelper#autoplayIfNeeded()}).
 * While the alarm plays, the device is kept awake and on Wi-Fi so that the stream can start.
 */
public class Alarm {

    /** Local broadcast of the alarm firing while the app runs. */
    public static final String ACTION_ALARM = "time-service-alarm";

    /**
     * Ten minutes in milliseconds, the longest time the alarm keeps the device awake and on Wi-Fi.
     */
    private static final long LOCK_TIMEOUT_MILLIS = 10 * 60 * 1000L;
    private static final String LOCK_TAG = "pma:Alarm";

    /** The alarm fired and the app shall play the live stream (rather than ask the user to register). */
    public static boolean shouldPlayAlarm;

    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Set here as well as by the service, so acquireLocks below does not skip.
            shouldPlayAlarm = true;
            acquireLocks();
            PlayerControlHelper.autoplayIfNeeded();
        }
    };

    public void register(Context context) {
        Context app = context.getApplicationContext();
        PowerManager powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_TAG);
        // Reference counting is off for both locks. Repeated alarms do not stack acquires, and a
        // single release frees each lock.
        wakeLock.setReferenceCounted(false);
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, LOCK_TAG);
        wifiLock.setReferenceCounted(false);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(ACTION_ALARM));
    }

    /** While the alarm plays, holds the device awake and on Wi-Fi for at most ten minutes. */
    public void acquireLocks() {
        // Does nothing unless the alarm fired.
        if (shouldPlayAlarm) {
            // The wake lock frees itself after the timeout. The Wi-Fi lock has no timeout, so it
            // is released by the posted task below.
            wakeLock.acquire(LOCK_TIMEOUT_MILLIS);
            wifiLock.acquire();
            handler.postDelayed(() -> {
                // The lock may already have been released, and releasing an unheld lock is checked
                // against here.
                if (wifiLock.isHeld()) {
                    wifiLock.release();
                }
            }, LOCK_TIMEOUT_MILLIS);
        }
    }

}
