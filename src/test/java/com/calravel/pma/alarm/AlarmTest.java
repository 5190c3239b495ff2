package com.calravel.pma.alarm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

/** The alarm clock going off while the app runs keeps the device awake for the stream. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlarmTest {

    @After
    public void tearDown() {
        Alarm.shouldPlayAlarm = false;
    }

    @Test
    public void firedAlarmMarksPlaybackAndHoldsTheDeviceAwake() {
        Application app = RuntimeEnvironment.getApplication();
        Alarm alarm = new Alarm();
        alarm.register(app);

        alarm.acquireLocks(); // at start, with no alarm going off
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertFalse(Alarm.shouldPlayAlarm);
        assertFalse(lock.isHeld());

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(Alarm.ACTION_ALARM));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Alarm.shouldPlayAlarm);
        assertTrue(lock.isHeld());
    }
}
