package com.calravel.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calravel.App;
import com.calravel.AppStart;
import com.calravel.R;
import com.calravel.activity.ProgramDetailsActivity;
import com.calravel.pma.app.navigation.NavigationRequest;
import com.calravel.rbm.Credentials;
import com.calravel.rbm.RbmApi;
import com.calravel.stubs.rbm.RbmServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The On Demand screen of the menu, in the main shell. */
@RunWith(RobolectricTestRunner.class)
public class OnDemandFragmentTest {

    private FragmentActivity main;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        RbmApi.config.baseUrl = RbmServer.shared();
        App.ctx().model().registration().storeCreds(new Credentials("listener@example.org", "secret1"));
        // Same start path as a real launch: stored credentials, the splash, then the main activity
        // built from the splash's intent.
        main = (FragmentActivity) AppStart.start(AppStart.nextStarted(AppStart.launch()).intent);
        App.ctx().getNavigation().getRouter().navigate(NavigationRequest.fragment(OnDemandFragment.class));
        AppStart.waitUntil(() -> shown(main) instanceof OnDemandFragment, "the On Demand screen");
        list = shown(main).requireView().findViewById(R.id.list);
        // The adapter fills later than the view exists; without this wait rows() could read an
        // empty list.
        AppStart.waitUntil(() -> list.getAdapter().getCount() > 0, "the programs");
    }

    /** The job: the list shows the station's on-demand programs, under the letters they begin with. */
    @Test
    public void theListShowsTheStationsProgramsByLetter() {
        final List<String> rows = rows();
        // the programs of the first station of stubs/rbm-server/stations.xml, each after its letter
        final int j = rows.indexOf("J");
        final int m = rows.indexOf("M");
        // Letter headers are rows of their own, so J must come before M and both must be present.
        assertTrue(rows.toString(), j >= 0 && m > j);
        // The rows between the J and M headers form the J section; containsAll ignores their order
        // and any other J titles.
        assertTrue(rows.toString(), rows.subList(j + 1, m).containsAll(Arrays.asList("Jazz After Hours", "Jazz Night in America")));
        // Morning Jazz must come directly after the M header.
        assertEquals(rows.toString(), "Morning Jazz", rows.get(m + 1));

        // two stations have on-demand programs: their picker is above the list, which shows with its A-Z index
        final View screen = shown(main).requireView();
        final ArrayList<View> tabs = new ArrayList<>();
        // Tabs are matched by content description, which Android compares as a case-insensitive
        // substring.
        screen.findViewById(R.id.indicator).findViewsWithText(tabs, "WBGO", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(2, tabs.size());
        assertTrue(screen.findViewById(R.id.indicator).isShown());
        final ViewGroup index = screen.findViewById(R.id.sideIndex);
        // A height above zero and some children prove the views were laid out, not only inflated.
        assertTrue(list.getHeight() > 0 && list.getChildCount() > 0);
        assertTrue(index.getHeight() > 0 && index.getChildCount() > 0);

        // turning the phone: the main screen takes the change itself, and the list stays
        main.onConfigurationChanged(new Configuration(main.getResources().getConfiguration()));
        AppStart.idle();
        assertTrue(list.isShown());
    }

    /** The job: after two programs are opened, the Recent sort shows the last one opened first. */
    @Test
    public void theRecentSortShowsTheProgramsLastOpenedFirst() {
        open("Weekend Brunch");
        // The order of opening matters: this program is opened last and must head the Recent sort.
        open("Jazz Night in America");

        shadowOf(main).clickMenuItem(R.id.menu_recent);
        // The re-sort is not immediate, so the first row is awaited before the second is checked.
        AppStart.waitUntil(() -> rows().indexOf("Jazz Night in America") == 0, "the recent programs first");
        assertEquals(rows().toString(), "Weekend Brunch", rows().get(1));
    }

    /** The job: a program's episodes go a week back and forward again, and not past the current week. */
    @Test
    public void aProgramsWeeksGoBackAndForwardUpToTheCurrentOne() {
        final Activity program = open("Morning Jazz");
        final TextView week = program.findViewById(R.id.program_date);
        final View next = program.findViewById(R.id.button_next_date);
        final String current = week.getText().toString();
        // The current week has no later week, so "next" starts disabled.
        assertFalse(next.isEnabled());

        program.findViewById(R.id.button_prev_date).performClick();
        AppStart.idle();
        assertNotEquals(current, week.getText().toString());
        assertTrue(next.isEnabled());
        next.performClick();
        AppStart.idle();
        assertEquals(current, week.getText().toString());
        assertFalse(next.isEnabled());
    }

    /** Taps the program in the list and returns its screen. */
    private Activity open(String title) {
        // Positions count header rows too; a missing title gives -1 and the click fails.
        final int position = rows().indexOf(title);
        // getChildAt takes the index among visible children, so the first visible position is
        // subtracted.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        // The program screen is started by main and is built here from the intent main sent.
        final Activity program = AppStart.start(shadowOf(main).getNextStartedActivity());
        assertTrue(program instanceof ProgramDetailsActivity);
        return program;
    }

    private List<String> rows() {
        final List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared by their string form, which for headers is the letter the
            // assertions look for.
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    private static Fragment shown(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }
}
