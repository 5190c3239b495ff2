/*
 * Shows and controls the sleep timer row: its displayed length, an on/off switch, and a picker for
 * a new length. onResume registers for TimeService broadcasts and starts a refresh loop on the
 * main looper, and onPause stops both, so the two calls must always be paired. The end time is
 * read from SettingsProvider.sleepTimerTime. The chosen length lives only in this object, so every
 * new controller starts at 30 minutes.
 */
package com.calravel.pra.app.alarm.view;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.calravel.App;
import com.calravel.R;
import com.calravel.configuration.SettingsProvider;
import com.calravel.pma.alarm.TimeService;
import com.calravel.pma.alarm.TimerLayoutHelper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The sleep timer row of the alarm screen: how long until the audio stops (a tap picks another length, as
 * hours and minutes) and its on/off switch. While the timer runs, the row counts down the time left.
 * The timer itself is set through {@link TimeService}; {@link com.calravel.service.SleepTimerService} stops the audio.
 */
public class SleepTimerController {

    private static final int DEFAULT_DURATION_MINUTES = 30;
    /**
     * The row shows whole minutes, so refreshing twice a minute keeps the countdown at most about
     * 30 seconds behind.
     */
    private static final long REFRESH_MILLIS = TimeUnit.SECONDS.toMillis(30);

    private final Context context;
    private final TimerLayoutHelper layout;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Length used the next time the timer starts, and shown while it is off; it is not persisted.
     */
    private int durationMinutes = DEFAULT_DURATION_MINUTES;

    /** The timer went off or was changed elsewhere: show the new state. */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    /**
     * Re-posts itself after each update; removeCallbacks in onPause is what ends the chain.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            update();
            handler.postDelayed(this, REFRESH_MILLIS);
        }
    };

    public SleepTimerController(View view) {
        context = view.getContext();
        layout = new TimerLayoutHelper(view);
        layout.setLabel(context.getString(R.string.alarm_sleep_timer));
        layout.setOnClick(this::pickDuration);
        layout.setOnToggle(this::toggle);
    }

    public void onResume() {
        context.registerReceiver(updateReceiver, new IntentFilter(TimeService.SHOW_ICONS_BROADCAST));
        // Runs the first update at once, and the runnable then keeps scheduling itself.
        refresh.run();
    }

    public void onPause() {
        handler.removeCallbacks(refresh);
        context.unregisterReceiver(updateReceiver);
    }

    private void update() {
        final SettingsProvider settings = SettingsProvider.getInstance();
        final boolean enabled = settings.isSleepTimerEnabled();
        final long left = settings.sleepTimerTime.get() - System.currentTimeMillis();
        // Rounds the time left up to whole minutes. With 61 000 ms left, (61 000 + 59 999) / 60
        // 000 = 2, so the row shows 0:02, and it shows 0:01 rather than 0:00 in the last seconds.
        // When the timer is off or already past its end, the picked length is shown instead.
        final long minutes = enabled && left > 0
                ? TimeUnit.MILLISECONDS.toMinutes(left + TimeUnit.MINUTES.toMillis(1) - 1)
                : durationMinutes;
        layout.setTime(formatDuration(minutes));
        layout.setToggleOn(enabled);
        layout.setEnabled(enabled);
    }

    private void pickDuration() {
        new TimePickerDialog(context,
                (picker, hours, minutes) -> {
                    // A 0:00 pick is ignored, leaving both the previous length and the timer
                    // unchanged.
                    if (hours * 60 + minutes == 0) {
                        return;
                    }
                    durationMinutes = hours * 60 + minutes;
                    // A running timer restarts with the new length counted from now; a stopped one
                    // only remembers the length.
                    if (SettingsProvider.getInstance().isSleepTimerEnabled()) {
                        start();
                    }
                    update();
                },
                durationMinutes / 60, durationMinutes % 60, true)
                .show();
    }

    private void toggle(boolean on) {
        if (on) {
            start();
        } else {
            getTimeService().disableSleepTimer();
        }
        update();
    }

    private void start() {
        // The end is an absolute wall-clock time: now plus the length, so 90 minutes adds 5 400
        // 000 ms.
        getTimeService().enableSleepTimer(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(durationMinutes));
    }

    /** A length of time as hours and minutes, e.g. "1:05". */
    static String formatDuration(long minutes) {
        // Locale.US keeps the digits ASCII whatever the device language; hours are not capped, so
        // 1500 minutes gives "25:00".
        return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
    }

    private static TimeService getTimeService() {
        return App.ctx().getTimeService();
    }
}
