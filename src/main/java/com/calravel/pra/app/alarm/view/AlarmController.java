package com.calravel.pra.app.alarm.view;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;
import android.view.View;

import com.calravel.App;
import com.calravel.R;
import com.calravel.configuration.SettingsProvider;
import com.calravel.pma.alarm.TimeService;
import com.calravel.pma.alarm.TimerLayoutHelper;
import com.calravel.rbm.impl.TimeUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * The alarm clock row of the alarm screen: the time the alarm goes off (a tap picks another) and its
 * on/off switch. The alarm itself is set through {@link TimeService}; its state lives in {@link SettingsProvider}.
 */
public class AlarmController {

    private final Context context;
    private final TimerLayoutHelper layout;

    /** The alarm fired or was changed elsewhere: show the new state. */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    public AlarmController(View view) {
        context = view.getContext();
        layout = new TimerLayoutHelper(view);
        layout.setLabel(context.getString(R.string.alarm));
        layout.setOnClick(this::pickTime);
        layout.setOnToggle(this::toggle);
    }

    /**
     * Must be paired with onPause. Unregistering a receiver that was never registered throws.
     */
    public void onResume() {
        context.registerReceiver(updateReceiver, new IntentFilter(TimeService.SHOW_ICONS_BROADCAST));
        update();
    }

    public void onPause() {
        context.unregisterReceiver(updateReceiver);
    }

    private void update() {
        final SettingsProvider settings = SettingsProvider.getInstance();
        final boolean enabled = settings.isAlarmEnabled();
        layout.setTime(TimeUtils.getAlarmTimeFormat().format(getAlarmTime()));
        layout.setToggleOn(enabled);
        // The row is enabled only while the alarm is on.
        layout.setEnabled(enabled);
    }

    private void pickTime() {
        final Calendar time = Calendar.getInstance();
        time.setTime(getAlarmTime());
        new TimePickerDialog(context,
                (picker, hourOfDay, minute) -> {
                    // Picking a time also turns the alarm on, even when it was off.
                    getTimeService().enableAlarm(nextOccurrence(hourOfDay, minute));
                    update();
                },
                time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), DateFormat.is24HourFormat(context))
                .show();
    }

    private void toggle(boolean on) {
        if (on) {
            final Calendar time = Calendar.getInstance();
            time.setTime(getAlarmTime());
            // Only the stored hour and minute are kept. The stored date may be past, so the alarm
            // moves to the next occurrence.
            getTimeService().enableAlarm(nextOccurrence(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)));
        } else {
            getTimeService().disableAlarm();
        }
        update();
    }

    /** The alarm's time as last set, or now when none was ever set. */
    private static Date getAlarmTime() {
        final Date time = SettingsProvider.getInstance().getAlarmTime();
        // With no stored time, toggling on sets the alarm for the current minute tomorrow, since
        // that minute today has already begun.
        return time != null ? time : new Date();
    }

    /** The next moment (from now) the clock shows {@code hourOfDay:minute}. */
    static Date nextOccurrence(int hourOfDay, int minute) {
        final Calendar now = Calendar.getInstance();
        final Calendar alarm = (Calendar) now.clone();
        alarm.set(Calendar.HOUR_OF_DAY, hourOfDay);
        alarm.set(Calendar.MINUTE, minute);
        alarm.set(Calendar.SECOND, 0);
        alarm.set(Calendar.MILLISECOND, 0);
        // A time equal to now counts as passed. At 08:15, picking 07:30 gives 07:30 tomorrow and
        // picking 09:00 gives 09:00 today.
        if (!alarm.after(now)) {
            // Adding a day rolls over month and year ends.
            alarm.add(Calendar.DAY_OF_MONTH, 1);
        }
        return alarm.getTime();
    }

    private static TimeService getTimeService() {
        return App.ctx().getTimeService();
    }
}
