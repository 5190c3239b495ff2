/*
 * Checks the alarm round trip under Robolectric: a manager created by name on the shared context
 * schedules a signal as a system alarm, the alarm's saved intent is handed to the receiver, and
 * only subscribers of that same manager get the signal with its params. Setup clears the shared
 * instance by reflection before each test, so getSharedInstance builds a new one on the fresh
 * application. The shadow alarm manager shows what reached the system, whether a trigger time or
 * nothing after a cancel.
 */
package com.calravel.pma.alarm.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;


import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.threeten.bp.Instant;

/** Alarms scheduled for a target (program reminders, sleep timer, alarm clock) and delivered back to it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlarmManagerContextTest {

    private Context context;
    private ShadowAlarmManager systemAlarms;

    @Before
    public void setUp() throws Exception {
        // Reflection reaches the private static field; set(null, null) works because the target
        // object is ignored for a static field.
        Field instance = AlarmManagerContext.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // each test runs in a new Application
        context = RuntimeEnvironment.getApplication();
        systemAlarms = shadowOf(context.getSystemService(AlarmManager.class));
    }

    @Test
    public void scheduledSignalIsDeliveredToItsTargetThroughTheReceiver() {
        AlarmManagerContext amc = AlarmManagerContext.getSharedInstance(context);
        com.calravel.pma.alarm.app.AlarmManager sleepTimer = amc.createManager("SleepTimer");
        com.calravel.pma.alarm.app.AlarmManager programs = amc.createManager("ProgramManager");
        List<Signal> sleepTimerSignals = new ArrayList<>();
        List<Signal> programSignals = new ArrayList<>();
        // Two managers subscribe separately so the test can show that a signal reaches only the
        // manager that created it.
        sleepTimer.signals().subscribe(sleepTimerSignals::add);
        programs.signals().subscribe(programSignals::add);

        // One minute ahead keeps the alarm in the future; the system alarm's trigger time must
        // equal this epoch millisecond exactly.
        Instant when = Instant.ofEpochMilli(System.currentTimeMillis() + 60_000);
        sleepTimer.createSignal().putParam("station", "WBGO").schedule(when);

        ShadowAlarmManager.ScheduledAlarm alarm = systemAlarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(when.toEpochMilli(), alarm.getTriggerAtMs());
        // The pending intent's saved intent is what the system delivers when the alarm fires, so
        // passing it to a new receiver replays that delivery.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new AlarmReceiver().onReceive(context, fired);

        assertEquals(1, sleepTimerSignals.size());
        assertEquals("WBGO", sleepTimerSignals.get(0).getParam("station").orElse(null));
        assertTrue(programSignals.isEmpty());
    }

    @Test
    public void cancelledSignalLeavesNoAlarm() {
        com.calravel.pma.alarm.app.AlarmManager alarmClock =
                AlarmManagerContext.getSharedInstance(context).createManager("Alarm");
        Signal signal = alarmClock.createSignal().putParam("id", "7")
                .schedule(Instant.ofEpochMilli(System.currentTimeMillis() + 60_000));

        // Cancelling must remove the system alarm as well, since the shadow is then expected to
        // hold none.
        signal.cancel();

        assertNull(systemAlarms.getNextScheduledAlarm());
    }

    @Test(expected = IllegalArgumentException.class)
    public void foreignUriIsRejected() {
        // A URI naming a host other than this app's is refused with IllegalArgumentException
        // before any signal is posted.
        AlarmManagerContext.getSharedInstance(context)
                .postReceivedSignal(Uri.parse("alarm://other.app/SleepTimer"));
    }
}
