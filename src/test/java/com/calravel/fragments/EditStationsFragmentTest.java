/*
 * Drives the Edit Stations screen from app start: it navigates to the fragment, adds a station
 * through AddStationActivity, drags the first row below the second and swipes the third away. A
 * local list of expected names is changed in step with each gesture and compared with the names
 * the RecyclerView shows, and at the end with the model's stations and the ids in settings. The
 * gesture helpers send raw MotionEvents and advance the main looper between them. Every read of
 * the list first lays it out at a fixed 1080 by 2000 size, so the coordinates are predictable.
 */
package com.calravel.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Stream;
import com.calravel.App;
import com.calravel.AppStart;
import com.calravel.R;
import com.calravel.activity.AddStationActivity;
import com.calravel.activity.MainActivity;
import com.calravel.pma.app.navigation.NavigationRequest;
import com.calravel.rbm.Credentials;
import com.calravel.rbm.RbmApi;
import com.calravel.rbm.data.Station;
import com.calravel.stubs.rbm.RbmServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Edit Stations: the user's stations, added from the station list, dragged into another order and swiped away. */
@RunWith(RobolectricTestRunner.class)
public class EditStationsFragmentTest {

    @Before
    public void setUp() throws Exception {
        // Points the API client at RbmServer's address before anything starts, so every request
        // the app makes goes there.
        RbmApi.config.baseUrl = RbmServer.shared();
    }

    /** The job: a station is added, moved and deleted, in the list and in the user's stations. */
    @Test
    public void aStationIsAddedMovedAndDeleted() {
        // Credentials are stored before the launch, so they are already in the model when the
        // start runs.
        App.ctx().model().registration().storeCreds(new Credentials("listener@example.org", "secret1"));
        final Activity splash = AppStart.launch();
        // The main activity is built from the intent the splash screen started, the way the system
        // would start it.
        final ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class, AppStart.nextStarted(splash).intent).setup();
        App.ctx().getNavigation().getRouter().navigate(NavigationRequest.fragment(EditStationsFragment.class));
        // Navigation finishes asynchronously, so the test waits until the host shows the fragment.
        AppStart.waitUntil(() -> shown(main) instanceof EditStationsFragment, "Edit Stations");
        // The fragment's root view is the RecyclerView itself.
        final RecyclerView list = (RecyclerView) shown(main).requireView();
        // The expected names start as the model's stations in order, and the list must show
        // exactly those names.
        final List<String> expected = new ArrayList<>(Stream.of(App.ctx().model().getStations()).map(Station::getName).toList());
        assertEquals(expected, names(list));

        // The click only records the next started activity; Robolectric does not launch it.
        shadowOf(main.get()).clickMenuItem(1); // the add button
        // Main is paused and stopped by hand, as it would be once another activity covers it.
        main.pause().stop();
        final Activity add = AppStart.start(shadowOf(main.get()).getNextStartedActivity());
        assertEquals(AddStationActivity.class, add.getClass());
        final ListView stations = add.findViewById(R.id.list);
        AppStart.waitUntil(() -> stations.getAdapter() != null, "the stations to add");
        for (int i = 0; i < stations.getAdapter().getCount(); i++) {
            final Object item = stations.getAdapter().getItem(i);
            // Only the Station row with id 200 is clicked; rows of any other kind, or with other
            // ids, are skipped.
            if (item instanceof Station && ((Station) item).getId() == 200) {
                stations.performItemClick(null, i, i);
            }
        }
        // Picking a station finishes the add screen.
        assertEquals(true, add.isFinishing());
        // Main comes back to the front; idle lets any reload finish before the list is read.
        main.restart().resume();
        AppStart.idle();
        // The station with id 200 is expected at the end of the list, under this name.
        expected.add("WKCR");
        assertEquals(expected, names(list));

        // Dropping the first row below the second swaps positions 0 and 1 in the expected list.
        drag(list, 0, 1);
        Collections.swap(expected, 0, 1);
        assertEquals(expected, names(list));
        // The swipe removes the third row, index 2.
        swipe(list, 2);
        expected.remove(2);
        assertEquals(expected, names(list));
        // The new order and the removal must also reach the model and the ids saved in settings,
        // in the same order.
        assertEquals(expected, Stream.of(App.ctx().model().getStations()).map(Station::getName).toList());
        assertEquals(Stream.of(App.ctx().model().getStations()).map(Station::getId).toList(),
                App.getSettings().getAllStationIds());
    }

    /** A long press picks the item up; it is dragged down past the next one and dropped. */
    private static void drag(RecyclerView list, int from, int to) {
        // Laid out first, so the child views and their coordinates exist.
        layOut(list);
        final View item = list.getChildAt(from);
        final float x = item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Advancing the looper past the long-press timeout fires the long press, which picks the
        // row up.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        // Ending one pixel above the target's bottom edge keeps the finger inside that row.
        final float end = list.getChildAt(to).getBottom() - 1;
        while (y < end) {
            // Each move goes a quarter of a row height down, capped at end; for 100 px rows
            // starting at centre 50 with end 199, the moves are 75, 100, 125, 150, 175 and 199,
            // and the layout after each move lets the list shift its rows.
            y = Math.min(end, y + item.getHeight() / 4f);
            touch(list, MotionEvent.ACTION_MOVE, x, y);
            layOut(list);
        }
        touch(list, MotionEvent.ACTION_UP, x, y);
        AppStart.idle();
        layOut(list);
    }

    /** The item is swiped off to the right. */
    private static void swipe(RecyclerView list, int position) {
        layOut(list);
        final View item = list.getChildAt(position);
        final float y = item.getTop() + item.getHeight() / 2f;
        float x = 10;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Moves 40 px at a time from x=10 until x reaches 80% of the width; at 1080 px that
        // threshold is 864, reached after 22 moves at x=890.
        while (x < list.getWidth() * 0.8f) {
            x += 40;
            touch(list, MotionEvent.ACTION_MOVE, x, y);
        }
        // The count is taken before the release so the removal that follows can be detected.
        final int count = list.getAdapter().getItemCount();
        touch(list, MotionEvent.ACTION_UP, x, y);
        // Both the adapter's data and the laid-out rows must drop below the old count before the
        // list is read.
        AppStart.waitUntil(() -> list.getAdapter().getItemCount() < count && list.getChildCount() < count,
                "the swiped station to go");
        layOut(list);
    }

    /**
     * Sends one event at the given point with now as both down time and event time, then lets
     * about one frame of main looper time pass so posted work and animations can run.
     */
    private static void touch(RecyclerView list, int action, float x, float y) {
        final long now = SystemClock.uptimeMillis();
        final MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        // The event goes back to the pool once it has been dispatched.
        event.recycle();
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }

    /**
     * Reads the text of each laid-out row; a child that is not a TextView fails the cast.
     */
    private static List<String> names(RecyclerView list) {
        layOut(list);
        final List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private static void layOut(RecyclerView list) {
        // An exact fixed size; the drag coordinates and the swipe's 80% threshold are computed
        // from it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
    }

    /**
     * The fragment currently in the main activity's navigation host.
     */
    private static Fragment shown(ActivityController<MainActivity> main) {
        return main.get().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }
}
