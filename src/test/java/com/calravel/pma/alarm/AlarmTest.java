/*
 * Tests the alarm clock end to end under Robolectric with the shared RBM server. Setting the alarm
 * on its screen schedules one AlarmManager alarm, and firing it builds AlarmService from the saved
 * intent. The audio service is then expected to play the selected station's default stream live,
 * with play-when-ready set. Alarm.shouldPlayAlarm is a static flag shared by the tests and the
 * code under test, so it is cleared after each test. The second test follows the app from the
 * alarm through InitialActivity to MainActivity, and the third calls
 * PlayerControlHelper.autoplayIfNeeded directly to check when the flag starts playback.
 */
package com.calravel.pma.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calravel.App;
import com.calravel.AppStart;
import com.calravel.R;
import com.calravel.activity.InitialActivity;
import com.calravel.activity.MainActivity;
import com.calravel.fragments.PlayerControlHelper;
import com.calravel.pma.app.navigation.NavigationRequest;
import com.calravel.player.SbtMediaItem;
import com.calravel.pra.player.Player;
import com.calravel.rbm.Credentials;
import com.calravel.rbm.RbmApi;
import com.calravel.rbm.data.Station;
import com.calravel.service.AlarmService;
import com.calravel.stubs.rbm.RbmServer;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The alarm clock: set on its screen, it goes off at its time and plays the selected station's live stream. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    @Before
    public void setUp() throws Exception {
        // Every test talks to the shared server, which shared() starts if it is not already
        // running.
        RbmApi.config.baseUrl = RbmServer.shared();
    }

    @After
    public void tearDown() {
        // The flag is static, so a value left by one test would make the next one start playback
        // by itself.
        Alarm.shouldPlayAlarm = false;
    }

    /** The job, with the app open: the alarm is set, goes off and plays the station, and is cancelled. */
    @Test
    public void anAlarmSetOnItsScreenPlaysTheSelectedStationAndIsCancelled() {
        // With stored credentials, the splash screen goes on to the main screen instead of asking
        // for registration.
        App.ctx().model().registration().storeCreds(new Credentials("listener@example.org", "secret1"));
        final Activity splash = AppStart.launch();
        // Starts what the splash screen asked for, which must be the main screen for the cast to
        // hold.
        final FragmentActivity main = (FragmentActivity) AppStart.start(AppStart.nextStarted(splash).intent);
        final Station selected = App.ctx().model().getLiveSelectedStation();
        final Fragment screen = open(main, AlarmFragment.class);
        final TextView time = screen.requireView().findViewById(R.id.alarm).findViewById(R.id.time);
        final Switch onOff = screen.requireView().findViewById(R.id.alarm).findViewById(R.id.on_off);

        onOff.performClick();
        time.performClick();
        // Clicking the time opens a TimePickerDialog, and the latest shown dialog is that one.
        final TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        // The one scheduled alarm must trigger at 06:30 local time and lie in the future.
        final ShadowAlarmManager.ScheduledAlarm alarm = scheduledAlarm();
        final Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertTrue(onOff.isChecked());

        // After firing, the alarm must not stay armed: the switch turns off and nothing remains
        // scheduled.
        fire(alarm);
        assertAskedToPlay(selected);
        assertTrue("the device stays awake for the stream", alarmWakeLock().isHeld());
        assertFalse("the alarm goes off once", onOff.isChecked());
        assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());

        onOff.performClick(); // set again, for its last time
        // Turning the switch on again schedules exactly one alarm.
        assertEquals(1, shadowOf(alarmManager()).getScheduledAlarms().size());
        onOff.performClick(); // and cancelled
        assertFalse(onOff.isChecked());
        assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());
    }

    /** The job, with the app closed: the alarm opens the app, past the registration, on the station playing. */
    @Test
    public void anAlarmGoingOffWithTheAppClosedOpensItOnTheSelectedStationPlaying() {
        // Schedules one minute ahead through the time service directly, without opening any
        // screen.
        App.ctx().getTimeService().enableAlarm(new Date(System.currentTimeMillis() + 60_000));
        assertFalse(App.ctx().isVisible()); // no screen of the app started

        // With no screen open, firing makes the app start InitialActivity from its own context.
        fire(scheduledAlarm());
        final Intent opened = shadowOf(App.ctx()).getNextStartedActivity();
        assertEquals(InitialActivity.class.getName(), opened.getComponent().getClassName());
        final Activity splash = AppStart.start(opened);
        Intent next;
        do {
            next = AppStart.nextStarted(splash).intent;
        } while (next.filterEquals(opened)); // the alarm's start of the app, which Robolectric may list once more
        final Activity main = AppStart.start(next); // no registration asked
        assertEquals(MainActivity.class, main.getClass());
        // Playback starts asynchronously once the main screen has a station, so the test polls for
        // it.
        AppStart.waitUntil(() -> App.getAudioService().getCurrentlyPlayingStation() != null, "the station playing");
        assertAskedToPlay(App.ctx().model().getLiveSelectedStation());
        // The alarm setting is off once the alarm has gone off.
        assertFalse(App.getSettings().isAlarmEnabled());
    }

    /** The play decision: live audio starts by itself only when the alarm went off, once, and for a known station. */
    @Test
    public void theAlarmStartsTheLiveStreamOnceAStationIsKnown() {
        final Player player = App.getAudioService();
        Alarm.shouldPlayAlarm = true;
        PlayerControlHelper.autoplayIfNeeded(); // no station shown yet: the alarm waits for one
        assertTrue(Alarm.shouldPlayAlarm);
        assertNull(player.getCurrentlyPlayingStation());

        Alarm.shouldPlayAlarm = false;
        // Loaded from the shared server, so the station has a default stream to compare against.
        final Station station = App.ctx().stationService().getStation(1);
        player.setLiveData(station, false);
        PlayerControlHelper.autoplayIfNeeded(); // no alarm: the station does not start by itself
        assertNull(player.getCurrentlyPlayingStation());

        Alarm.shouldPlayAlarm = true;
        PlayerControlHelper.autoplayIfNeeded();
        assertAskedToPlay(station);
        // Starting playback consumed the flag, so checkAndResetAlarm then reports false.
        assertFalse(AlarmService.checkAndResetAlarm());
    }

    /**
     * Checks the station id, live mode, play-when-ready, and that the last item of the local
     * player's source is the station's default stream url.
     */
    private static void assertAskedToPlay(Station station) {
        final Player player = App.getAudioService();
        assertEquals(station.getId(), player.getCurrentlyPlayingStation().getId());
        assertTrue(player.isLiveMode());
        final List<SbtMediaItem> items = player.getUnderlyingLocalPlayer().getMediaSource().getItems();
        assertEquals(station.getDefaultStream().getUrl(), items.get(items.size() - 1).getOriginalUri().toString());
        assertTrue(player.getUnderlyingLocalPlayer().isPlayWhenReady());
    }

    /** The system starts the service the alarm names, at its time. */
    private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The PendingIntent's saved intent must name AlarmService. The service is then built from
        // that intent and created, the way the system would start it.
        final Intent service = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(AlarmService.class, service).create();
        AppStart.idle();
    }

    private static ShadowAlarmManager.ScheduledAlarm scheduledAlarm() {
        // getNextScheduledAlarm returns null when nothing is scheduled, hence the explicit check
        // with a message.
        final ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager()).getNextScheduledAlarm();
        assertTrue("an alarm is scheduled", alarm != null);
        return alarm;
    }

    private static AlarmManager alarmManager() {
        return (AlarmManager) App.ctx().getSystemService(Context.ALARM_SERVICE);
    }

    private static Fragment open(FragmentActivity main, Class<? extends Fragment> screen) {
        // Navigation is asynchronous, so open polls until the nav host shows a fragment of the
        // requested class.
        App.ctx().getNavigation().getRouter().navigate(NavigationRequest.fragment(screen));
        AppStart.waitUntil(() -> screen.isInstance(shown(main)), screen.getSimpleName());
        return shown(main);
    }

    private static Fragment shown(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    /** The alarm's own wake lock (the player takes one too, once the stream plays). */
    private static PowerManager.WakeLock alarmWakeLock() {
        // Read by reflection from the field named wakeLock on the app's alarm object.
        return ReflectionHelpers.getField(App.ctx().getAlarm(), "wakeLock");
    }
}
