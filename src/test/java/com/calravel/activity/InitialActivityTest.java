package com.calravel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calravel.App;
import com.calravel.AppStart;
import com.calravel.R;
import com.calravel.pra.initialization.Initialization;
import com.calravel.pra.registration.app.RegistrationActivity;
import com.calravel.rbm.Credentials;
import com.calravel.rbm.RbmApi;
import com.calravel.stubs.rbm.RbmServer;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The start of the app through the initialization gate, against the stand-in RBM server. */
@RunWith(RobolectricTestRunner.class)
public class InitialActivityTest {

    @Before
    public void setUp() throws Exception {
        // Set before each launch, so the app's first calls go to this server.
        RbmApi.config.baseUrl = RbmServer.shared();
    }

    /** The job: a first start asks for the registration; skipping it opens the main screen. */
    @Test
    public void aFirstStartAsksForTheRegistrationAndSkippingItOpensTheMainScreen() {
        final Activity splash = AppStart.launch();
        assertEquals(InitialActivity.class, splash.getClass());

        // The splash's first started activity, taken off its list; the next call returns the one
        // after.
        final ShadowActivity.IntentForResult registration = AppStart.nextStarted(splash);
        assertEquals(RegistrationActivity.class.getName(), registration.intent.getComponent().getClassName());
        final Activity form = AppStart.start(registration.intent);
        AppStart.waitUntil(() -> form.findViewById(R.id.skip).isShown(), "the registration form");
        form.findViewById(R.id.skip).performClick();
        AppStart.returnResult(form, splash, registration);

        // Skipping still leaves an account stored and the gate complete.
        assertTrue("the anonymous account is stored", App.ctx().model().registration().getCreds().isPresent());
        assertTrue(App.ctx().getInitialization().getState().hasComplete());
        // The second started activity, after the registration's intent was taken.
        final Intent main = AppStart.nextStarted(splash).intent;
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** A start after a registration goes straight to the main screen. */
    @Test
    public void aStartOfARegisteredUserGoesStraightToTheMainScreen() {
        // Stored before the launch, so the gate finds credentials and starts no registration.
        App.ctx().model().registration().storeCreds(new Credentials("listener@example.org", "secret1"));

        final Activity splash = AppStart.launch();

        assertEquals(MainActivity.class.getName(), AppStart.nextStarted(splash).intent.getComponent().getClassName());
    }

    /** Leaving the registration without registering leaves the app. */
    @Test
    public void leavingTheRegistrationClosesTheSplash() {
        final Activity splash = AppStart.launch();
        final ShadowActivity.IntentForResult registration = AppStart.nextStarted(splash);

        // The registration answers RESULT_CANCELED, as when the user goes back.
        shadowOf(splash).receiveResult(registration.intent, Activity.RESULT_CANCELED, null);

        assertTrue(splash.isFinishing());
    }

    /** Another activity created before the initialization is done is closed, and the launcher opens instead. */
    @Test
    public void anActivityCreatedBeforeTheInitializationIsRedirectedToTheLauncher() {
        // Only created, yet already finishing: the gate turns it away during create.
        final Activity main = Robolectric.buildActivity(MainActivity.class).create().get();

        assertTrue(main.isFinishing());
        final Intent redirect = shadowOf(main).getNextStartedActivity();
        assertEquals(InitialActivity.class.getName(), redirect.getComponent().getClassName());
        // Exactly that flag; no other is set on the redirect.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, redirect.getFlags());
        // the initialization it started goes on to ask for the registration
        final AtomicBoolean asked = new AtomicBoolean();
        // Only the registration request sets the flag; other states are filtered out.
        App.ctx().getInitialization().getState()
                .filter(Initialization.State.REQUESTING_REGISTRATION::equals)
                .subscribe(s -> asked.set(true));
        AppStart.waitUntil(asked::get, "the registration request");
    }
}
