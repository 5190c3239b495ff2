/*
 * Drives a member login end to end against the stub station server, from a signed-in listener to a
 * signed-in member. The test launches the splash screen and then the main shell, and checks that
 * station 3 lists no members' stream. It then opens the login screen through the app's router. A
 * wrong code must bring back the form with a failure toast and no authorization. The right code
 * must end the process and start the initial activity again, after which a station refresh lists
 * the members' stream.
 */
package com.calravel.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.annimon.stream.Stream;
import com.calravel.App;
import com.calravel.AppStart;
import com.calravel.R;
import com.calravel.activity.InitialActivity;
import com.calravel.pma.app.navigation.NavigationRequest;
import com.calravel.rbm.Credentials;
import com.calravel.rbm.RbmApi;
import com.calravel.stubs.rbm.RbmServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Member login: the members' access code is checked by the station, and the members' stream is then offered. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    /**
     * Matched with endsWith, so only the path counts, whatever host the stub server serves the
     * stream from.
     */
    private static final String MEMBERS_STREAM = "/live/news-members.mp3";

    @Before
    public void setUp() throws Exception {
        // Set in setUp, before the test launches anything, so every request the app makes goes to
        // the shared stub server.
        RbmApi.config.baseUrl = RbmServer.shared();
        AppStart.processesGoOn(); // the app ends its process after a login (App.restart)
    }

    @After
    public void tearDown() {
        // Undoes processesGoOn from setUp, so the state does not carry into the next test.
        AppStart.processesEnd();
    }

    /** The job: a wrong code is refused, the right one logs the member in, and the app starts again with the members' stream. */
    @Test
    public void aWrongCodeIsRefusedAndTheRightOneOffersTheMembersStream() {
        // The credentials are stored before launch, so the app starts signed in as a listener
        // whose member flag is still off.
        App.ctx().model().registration().storeCreds(new Credentials("listener@example.org", "secret1"));
        final Activity splash = AppStart.launch();
        // The splash screen's next started intent is started by hand to get the main shell, cast
        // so its fragment manager can be read.
        final FragmentActivity main = (FragmentActivity) AppStart.start(AppStart.nextStarted(splash).intent);
        assertFalse(streamUrls(3).stream().anyMatch(url -> url.endsWith(MEMBERS_STREAM)));
        App.ctx().getNavigation().getRouter().navigate(NavigationRequest.fragment(LoginFragment.class));
        AppStart.waitUntil(() -> shown(main) instanceof LoginFragment, "Member Login");
        final View screen = shown(main).requireView();
        // The fragment can be shown before its form is, so the test also waits for the form before
        // typing.
        AppStart.waitUntil(() -> screen.findViewById(R.id.login_view).isShown(), "the login form");

        ((EditText) screen.findViewById(R.id.login_name)).setText("member@example.org");
        ((EditText) screen.findViewById(R.id.password)).setText("1111");
        screen.findViewById(R.id.login_button).performClick();
        // The wait is labelled "the answer": when the form shows again, the station's reply to the
        // wrong code has been handled.
        AppStart.waitUntil(() -> screen.findViewById(R.id.login_view).isShown(), "the answer");
        // A refused code is reported only through the toast text, and the member flag stays off.
        assertEquals(main.getString(R.string.authenticated_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(App.ctx().model().isRbmUserAuthorized());

        ((EditText) screen.findViewById(R.id.password)).setText("4455");
        screen.findViewById(R.id.login_button).performClick();
        // A good code ends the process, so the test waits for that instead of for a screen.
        AppStart.untilTheProcessEnds();
        // The restart is read as the next activity started from the application context.
        final Intent restart = shadowOf(App.ctx()).getNextStartedActivity();
        assertEquals(InitialActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(App.ctx().model().isRbmUserAuthorized());
        // The new process loads the stations again, for a member.
        App.ctx().stationService().refreshStations();
        // The URL list is the failure message, so a miss prints what the station offered.
        assertTrue(streamUrls(3).toString(), streamUrls(3).stream().anyMatch(url -> url.endsWith(MEMBERS_STREAM)));
    }

    /**
     * Maps each stream of the given station to its URL, in the station's order.
     */
    private static List<String> streamUrls(int stationId) {
        return Stream.of(App.ctx().model().getStation(stationId).getStreams()).map(s -> s.getUrl()).toList();
    }

    /**
     * The fragment currently held by the navigation host, which changes after each router call.
     */
    private static Fragment shown(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }
}
