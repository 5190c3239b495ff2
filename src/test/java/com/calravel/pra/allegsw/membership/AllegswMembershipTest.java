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
import com.calravel.pra.allegsw.membership.model.Model;
import com.calravel.rbm.Credentials;
import com.calravel.stubs.allegiance.AllegianceServer;
import com.calravel.stubs.media.MediaServer;
import com.calravel.stubs.rbm.RbmServer;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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

    /**
     * The job: the web login hands back the member's account, which the membership API finds eligible or not; a
     * signed-in member signs out. (The answer of the API is delivered to the screen on the main thread by Retrofit on
     * Android only; under the JVM it comes on OkHttp's thread, so here the check is read as the screen requests it.)
     */
    @Test
    public void theWebLoginGivesTheAccountWhoseMembershipDecidesAndAMemberSignsOut() throws Exception {
        App.ctx().model().registration().storeCreds(new Credentials("listener@example.org", "secret1"));
        final Activity main = AppStart.start(AppStart.nextStarted(AppStart.launch()).intent);

        assertEquals("lapsed@example.org", webLogin(main, "lapsed@example.org", "lapsed1"));
        assertFalse(Model.isEligible(Model.requestUserInfo("lapsed@example.org").execute().body()));
        assertEquals("supporter@example.org", webLogin(main, "supporter@example.org", "support1"));
        assertTrue(Model.isEligible(Model.requestUserInfo("supporter@example.org").execute().body()));
        assertFalse(Model.isEligible(Model.requestUserInfo("nobody@example.org").execute().body()));

        AllegswLoginIntegration.setUsername("supporter@example.org"); // what the screen keeps of an eligible member
        final Activity signedIn = PassportSignInTest.openMenuItem(main, R.string.allegsw__navigation_menu_login_title);
        assertTrue(AppStart.visibleTexts(signedIn).contains("supporter@example.org"));
        AppStart.tap(signedIn, signedIn.getString(R.string.authenticated_logout));
        assertFalse(AllegswLoginIntegration.isAuthorized());
    }

    /** Signs in from the menu on the Allegiance web login; returns the account it hands back to the sign-in screen. */
    private static String webLogin(Activity main, String email, String password) {
        final Activity login = PassportSignInTest.openMenuItem(main, R.string.allegsw__navigation_menu_login_title);
        AppStart.tap(login, login.getString(R.string.allegsw__login));
        final Activity web = AppStart.start(AppStart.nextStarted(login).intent);
        HostWebView.open(web).submit(Map.of("email", email, "password", password));
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        login.finish();
        return shadowOf(web).getResultIntent().getStringExtra(AllegswMembershipWebLoginActivity.EXTRA_ACCOUNT_NAME);
    }

    /** The rule: who is eligible under each of the station's criteria. */
    @Test
    public void eligibilityFollowsTheStationsCriteria() {
        final MembershipInfo lapsed = member(false, true, 5000);
        final MembershipInfo member = member(true, false, 999);
        final MembershipInfo sustainer = member(true, true, 0);
        final MembershipInfo patron = member(true, false, 1000);

        assertFalse(MembershipCriteria.IS_ACTIVE.isEligible(lapsed));
        assertTrue(MembershipCriteria.IS_ACTIVE.isEligible(member));

        final MembershipCriteria sustaining = MembershipCriteria.IS_ACTIVE_AND_SUSTAINER_OR_GIVING_1K;
        assertFalse(sustaining.isEligible(lapsed));
        assertFalse(sustaining.isEligible(member));
        assertTrue(sustaining.isEligible(sustainer));
        assertTrue(sustaining.isEligible(patron));
    }

    private static MembershipInfo member(boolean active, boolean sustainer, int giving) {
        final MembershipInfo info = new MembershipInfo();
        info.isActive = active;
        info.isSustainer = sustainer;
        info.currentGivingLevelAmount = giving;
        return info;
    }
}
