package com.calravel.pma.feature.pbs.tvss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.calravel.App;
import com.calravel.AppStart;
import com.calravel.R;
import com.calravel.ShadowGraphicsInterpolator;
import com.calravel.configuration.SettingsProvider;
import com.calravel.pma.feature.pbs.tvss.asm.PbsTvss;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing;
import com.calravel.pma.feature.pbs.tvss.ui.ScheduleActivity;
import com.calravel.pma.feature.pbs.tvss.ui.TvProgramActivity;
import com.calravel.rbm.Credentials;
import com.calravel.rbm.data.Program;
import com.calravel.stubs.media.MediaServer;
import com.calravel.stubs.pbs.PbsServer;
import com.calravel.stubs.rbm.RbmServer;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.joda.time.DateTime;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** The PBS TV schedule of a PBS station (stubs/pbs-server TVSS, the station's PBS Schedule layout in stubs/rbm-server). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGraphicsInterpolator.class)
public class PbsScheduleTest {
    static final int PBS_STATION = 4;
    static final String CALL_SIGN = "WNJT";

    @BeforeClass
    public static void standIns() throws Exception {
        RbmServer.shared();
        MediaServer.shared();
        PbsServer.shared();
    }

    /** Starts the app on Live, on the PBS station the user looked at last (the app remembers it). */
    public static Activity startOnPbsStation() {
        App.ctx().model().registration().storeCreds(new Credentials("listener@example.org", "secret1"));
        SettingsProvider.getInstance().setSelectedStationId(PBS_STATION);
        final Activity main = AppStart.start(AppStart.nextStarted(AppStart.launch()).intent);
        AppStart.waitUntil(() -> !listings(main).isEmpty(), "the PBS schedule strip");
        return main;
    }

    /** The primetime (8 pm) show of the stand-in's schedule on that day. */
    private static String primetime(LocalDate day) {
        final String[] shows = {"Antiques Roadshow", "NOVA", "Finding Your Roots", "Great Performances",
                "Washington Week", "Masterpiece", "NOVA"};
        return shows[day.getDayOfWeek().getValue() - DayOfWeek.MONDAY.getValue()];
    }

    /** The job: the strip on Live shows today's and tomorrow's listings; the full grid goes a day on and back. */
    @Test
    public void theStripOnLiveShowsTheListingsAndTheFullGridGoesDayByDay() {
        final Activity main = startOnPbsStation();
        final LocalDate today = LocalDate.now();
        final List<String> strip = titles(main.getWindow().getDecorView(), R.id.visual_title);
        assertTrue(strip.toString(), strip.containsAll(List.of("Curious George", "Nature", "PBS NewsHour",
                primetime(today), primetime(today.plusDays(1)))));
        assertTrue(strip.toString(), !strip.contains("PBS KIDS 24/7")); // the kids channel is another feed

        AppStart.tap(main, main.getString(R.string.pbs_schedule_full_schedule));
        final Activity grid = AppStart.start(AppStart.nextStarted(main).intent);
        assertTrue(grid instanceof ScheduleActivity);
        final TextView date = grid.findViewById(R.id.date_caption);
        assertGridShows(grid, today);
        final String todayCaption = date.getText().toString();

        grid.findViewById(R.id.right_button).performClick();
        assertGridShows(grid, today.plusDays(1));
        assertNotEquals(todayCaption, date.getText().toString());

        grid.findViewById(R.id.left_button).performClick();
        grid.findViewById(R.id.left_button).performClick();
        assertGridShows(grid, today.minusDays(1));

        // the station's audio plays from the panel
        main.findViewById(R.id.player).findViewById(R.id.play_pause).performClick();
        AppStart.waitUntil(() -> App.getAudioService().isPlaying(), "NJ PBS's stream to play");
        assertEquals(PBS_STATION, App.getAudioService().getStation().getId());
    }

    private static void assertGridShows(Activity grid, LocalDate day) {
        AppStart.waitUntil(() -> titles(grid.getWindow().getDecorView(), R.id.item_title).contains(primetime(day)),
                primetime(day) + " in the grid of " + day);
        final List<String> titles = titles(grid.getWindow().getDecorView(), R.id.item_title);
        assertEquals(titles.toString(), List.of("Overnight Programs", "Curious George", "Daytime Programs",
                "PBS NewsHour", "Nature", primetime(day), "Evening Programs"), titles);
    }

    /** The job: a listing's details, its reminder set, and the system firing it as a notification. */
    @Test
    public void aListingsReminderIsSetFromItsDetailsAndFiresAsANotification() {
        final Activity main = startOnPbsStation();
        View nature = null;
        for (View view : listings(main)) {
            final Listing listing = (Listing) view.getTag();
            if (nature == null && "Nature".equals(listing.title) && listing.dateTime.isAfter(DateTime.now().plusMinutes(15))) {
                nature = view;
            }
        }
        assertNotNull("a Nature listing still to come", nature);
        final Listing listing = (Listing) nature.getTag();
        nature.performClick();
        final Activity details = AppStart.start(AppStart.nextStarted(main).intent);
        assertTrue(details instanceof TvProgramActivity);
        final List<String> texts = AppStart.visibleTexts(details);
        final List<String> titleAndText = List.of("The Wild Pacific", "Life along the Pacific coast.\n\nWildlife and the natural world.");
        assertTrue(texts.toString(), texts.containsAll(titleAndText));

        // the details made again from their saved state, as after a turn of the phone or in a new process
        final Bundle saved = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(details, saved);
        final Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        final Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        restored.setClassLoader(Listing.class.getClassLoader());
        final Activity again = Robolectric.buildActivity(TvProgramActivity.class, details.getIntent()).setup(restored).get();
        AppStart.showWindow(again);
        assertTrue(AppStart.visibleTexts(again).containsAll(titleAndText));

        details.findViewById(R.id.item_alarm).performClick();
        assertTrue(App.ctx().getProgramAlarmManager().hasAlarm(listing));
        final ShadowAlarmManager alarms = shadowOf(App.ctx().getSystemService(AlarmManager.class));
        final ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(listing.dateTime.minusMinutes(10).getMillis(), alarm.getTriggerAtMs());

        alarms.fireAlarm(alarm); // the system, ten minutes before the program
        AppStart.idle();
        final List<Notification> posted = shadowOf(App.ctx().getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Nature", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    /** The rule: a listing goes with the station's program of its NOLA root, else of its title, else with none. */
    @Test
    public void aListingGoesWithTheProgramOfItsNolaRootThenOfItsTitle() {
        startOnPbsStation();
        // the one program of that NOLA root, whatever the title
        assertEquals("Nature", programOf("NATR", "Nature: The Wild Pacific"));
        // of several programs of the NOLA root, the show of the title, then of a title close to it
        assertEquals("NOVA", programOf("NOVA", "Nova"));
        assertEquals("NOVA", programOf("NOVA", "NOVA Wonders"));
        // no program of the NOLA root: the program of the same title
        assertEquals("Curious George", programOf("CGEO", "Curious George"));
        assertNull(programOf("NEWH", "PBS NewsHour"));
    }

    private static String programOf(String nolaRoot, String title) {
        final Listing listing = new Listing();
        listing.nola_root = nolaRoot;
        listing.title = title;
        final AtomicReference<Object> found = new AtomicReference<>();
        PbsTvss.injector().getScheduleManager().findAssociatedProgram(listing, PBS_STATION, CALL_SIGN)
                .subscribe(found::set, found::set, () -> found.set("none"));
        AppStart.waitUntil(() -> found.get() != null, "the program of " + title);
        return found.get() instanceof Program ? ((Program) found.get()).getTitle() : null;
    }

    /** The listing views of the schedule on the screen (each holds its listing). */
    public static List<View> listings(Activity activity) {
        final List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View view, List<View> found) {
        if (view.getTag() instanceof Listing && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static List<String> titles(View root, int id) {
        final List<String> titles = new ArrayList<>();
        if (root.getId() == id && root.isShown()) {
            titles.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                titles.addAll(titles(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return titles;
    }
}
