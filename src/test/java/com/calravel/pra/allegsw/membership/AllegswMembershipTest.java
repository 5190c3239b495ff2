package com.calravel.pra.allegsw.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.calravel.App;
import com.calravel.AppStart;
import com.calravel.HostWebView;
import com.calravel.R;
import com.calravel.ShadowGraphicsInterpolator;
import com.calravel.pma.feature.pbs.passport.PassportSignInTest;
import com.calravel.pra.allegsw.membership.model.MembershipCriteria;
import com.calravel.pra.allegsw.membership.model.MembershipInfo;
import com.calravel.rbm.Credentials;
import com.calravel.stubs.allegiance.AllegianceServer;
import com.calravel.stubs.media.MediaServer;
import com.calravel.stubs.rbm.RbmServer;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The Allegiance member sign-in: its web login and membership API (stubs/allegiance-server), and who is eligible. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGraphicsInterpolator.class)
public class AllegswMembershipTest {

    @BeforeClass
    public static void standIns() throws Exception {
        RbmServer.shared();
        MediaServer.shared();
        AllegianceServer.shared();
    }

    @Before
    public void setUp() {
        AppStart.processesGoOn(); // the app ends its process after a sign-in (App.restart)
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when a test's assertion throws, so processesGoOn from setUp is
        // undone after every test.
        AppStart.processesEnd();
    }

    /**
     * The job: the web login hands back the account, whose membership the screen asks the membership API for: a
     * lapsed member is refused, an active one signed in (the app then starts again); a signed-in member signs out.
     */
    @Test
    public void theWebLoginGivesTheAccountWhoseMembershipDecidesAndAMemberSignsOut() {
        App.ctx().model().registration().storeCreds(new Credentials("listener@example.org", "secret1"));
        final Activity main = AppStart.start(AppStart.nextStarted(AppStart.launch()).intent);

        final Activity login = PassportSignInTest.openMenuItem(main, R.string.allegsw__navigation_menu_login_title);
        // The lapsed account passes the web login but its membership is refused, so the same
        // sign-in screen is still open for the second attempt below.
        webLogin(login, "lapsed@example.org", "lapsed1");
        final String refused = login.getString(R.string.allegsw__msg_access_denied);
        AppStart.waitUntil(() -> AppStart.dialogTexts().contains(refused), "the refusal");
        assertFalse(AllegswLoginIntegration.isAuthorized());

        webLogin(login, "supporter@example.org", "support1");
        // The supporter's sign-in ends the process, and the test waits for that before it reads
        // the toast and the stored username.
        AppStart.untilTheProcessEnds();
        assertEquals(login.getString(R.string.allegsw__msg_access_granted), ShadowToast.getTextOfLatestToast());
        assertEquals("supporter@example.org", AllegswLoginIntegration.getUsername());

        // With a member signed in, the reopened screen lists the account's email, which the next
        // line checks before logging out.
        final Activity signedIn = PassportSignInTest.openMenuItem(main, R.string.allegsw__navigation_menu_login_title);
        assertTrue(AppStart.visibleTexts(signedIn).contains("supporter@example.org"));
        AppStart.tap(signedIn, signedIn.getString(R.string.authenticated_logout));
        assertFalse(AllegswLoginIntegration.isAuthorized());
    }

    /** Signs in on the Allegiance web login from the sign-in screen, which gets the account it hands back. */
    private static void webLogin(Activity login, String email, String password) {
        AppStart.tap(login, login.getString(R.string.allegsw__login));
        final ShadowActivity.IntentForResult started = AppStart.nextStarted(login);
        final Activity web = AppStart.start(started.intent);
        HostWebView.open(web).submit(Map.of("email", email, "password", password));
        // If the web login does not report RESULT_OK, the test fails here rather than later as a
        // timeout in the caller's wait.
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        // Delivers the web screen's result to the sign-in screen as its activity result, which is
        // how the screen gets the account.
        AppStart.returnResult(web, login, started);
    }

    /** The rule: who is eligible under each of the station's criteria. */
    @Test
    public void eligibilityFollowsTheStationsCriteria() {
        // Each case changes one thing: lapsed is inactive despite sustaining and giving 5000;
        // member is active but gives 999 without sustaining; sustainer gives 0; patron gives
        // exactly 1000.
        final MembershipInfo lapsed = member(false, true, 5000);
        final MembershipInfo member = member(true, false, 999);
        final MembershipInfo sustainer = member(true, true, 0);
        final MembershipInfo patron = member(true, false, 1000);

        assertFalse(MembershipCriteria.IS_ACTIVE.isEligible(lapsed));
        assertTrue(MembershipCriteria.IS_ACTIVE.isEligible(member));

        // An active membership is needed first, so lapsed fails. Then either the sustainer flag or
        // giving of 1000 suffices, while 999 does not.
        final MembershipCriteria sustaining = MembershipCriteria.IS_ACTIVE_AND_SUSTAINER_OR_GIVING_1K;
        assertFalse(sustaining.isEligible(lapsed));
        assertFalse(sustaining.isEligible(member));
        assertTrue(sustaining.isEligible(sustainer));
        assertTrue(sustaining.isEligible(patron));
    }

    /**
     * Fills only these public fields and leaves every other field of MembershipInfo at its
     * default.
     */
    private static MembershipInfo member(boolean active, boolean sustainer, int giving) {
        final MembershipInfo info = new MembershipInfo();
        info.isActive = active;
        info.isSustainer = sustainer;
        info.currentGivingLevelAmount = giving;
        return info;
    }
}
