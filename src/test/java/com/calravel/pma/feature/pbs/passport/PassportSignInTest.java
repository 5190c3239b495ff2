package com.calravel.pma.feature.pbs.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calravel.App;
import com.calravel.AppStart;
import com.calravel.HostWebView;
import com.calravel.R;
import com.calravel.ShadowGraphicsInterpolator;
import com.calravel.pma._refactoring.Dependencies;
import com.calravel.pma.app.navigation.MenuItem;
import com.calravel.rbm.Credentials;
import com.calravel.stubs.media.MediaServer;
import com.calravel.stubs.pbs.PbsServer;
import com.calravel.stubs.rbm.RbmServer;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** PBS Passport: the sign-in through the PBS account web login and MVault (stubs/pbs-server), and the daily re-check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGraphicsInterpolator.class)
public class PassportSignInTest {

    private Activity main;

    @BeforeClass
    public static void standIns() throws Exception {
        RbmServer.shared();
        MediaServer.shared();
        PbsServer.shared();
    }

    @Before
    public void startApp() {
        App.ctx().model().registration().storeCreds(new Credentials("listener@example.org", "secret1"));
        main = AppStart.start(AppStart.nextStarted(AppStart.launch()).intent);
    }

    /** The job: members (active, in grace) sign in, an expired member and a non-member are refused; sign-out. */
    @Test
    public void membersSignInOthersAreRefusedAndAMemberSignsOut() {
        final PbsPassportManager passport = Dependencies.get().pbsPassportManager();
        final String refused = main.getString(R.string.pbs_mvault_check_failed);

        assertEquals(refused, signIn(main, "expired.member@example.org", "passport3"));
        assertFalse(passport.isUserAuthorized());
        assertEquals(refused, signIn(main, "viewer@example.org", "viewer1"));
        assertFalse(passport.isUserAuthorized());

        assertNull(signIn(main, "grace.member@example.org", "passport2"));
        assertEquals("grace.member@example.org", passport.getUserEmail());
        signOut();
        assertFalse(passport.isUserAuthorized());

        assertNull(signIn(main, "active.member@example.org", "passport1"));
        assertEquals("active.member@example.org", passport.getUserEmail());
        signOut();
        assertFalse(passport.isUserAuthorized());
    }

    /** The job: the check at the app's start warns a member whose membership ends within a week. */
    @Test
    public void theDailyCheckWarnsOfAMembershipAboutToEnd() {
        assertNull(signIn(main, "week.member@example.org", "passport5"));

        final Activity restarted = AppStart.start(AppStart.nextStarted(AppStart.launch()).intent); // the app's next start
        final String warning = restarted.getString(R.string.start__passport_expires, "\u0000").split("\u0000")[0];
        AppStart.waitUntil(() -> AppStart.dialogTexts().stream().anyMatch(it -> it.startsWith(warning)),
                "the Passport warning");
        ShadowDialog.getLatestDialog().dismiss(); // the user taps OK
    }

    /**
     * Signs in to PBS Passport from the menu, on the PBS account's web login; returns the error the Passport screen
     * shows, or null when it signs the user in (and closes).
     */
    static String signIn(Activity main, String email, String password) {
        final Activity login = openMenuItem(main, R.string.menu_pbs_login_title);
        AppStart.tap(login, login.getString(R.string.pbs_passport_login_with_pbs));
        final ShadowActivity.IntentForResult started = AppStart.nextStarted(login);
        final Activity web = AppStart.start(started.intent);
        HostWebView.open(web).submit(Map.of("email", email, "password", password));
        AppStart.returnResult(web, login, started);
        final String refused = login.getString(R.string.pbs_mvault_check_failed);
        AppStart.waitUntil(() -> login.isFinishing() || AppStart.dialogTexts().contains(refused), "the Passport check");
        final boolean signedIn = login.isFinishing();
        login.finish(); // the user goes back
        return signedIn ? null : refused;
    }

    private void signOut() {
        final Activity login = openMenuItem(main, R.string.menu_pbs_login_title);
        final List<String> texts = AppStart.visibleTexts(login);
        assertTrue(texts.toString(), texts.contains(Dependencies.get().pbsPassportManager().getUserEmail()));
        AppStart.tap(login, login.getString(R.string.pbs_passport_logout_button));
        assertTrue(login.isFinishing());
    }

    /** Opens the drawer menu and taps the item of that title; returns the screen it starts. */
    public static Activity openMenuItem(Activity main, int title) {
        final DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false); // Robolectric draws no frames to animate it
        AppStart.waitUntil(() -> drawer.isDrawerOpen(GravityCompat.START), "the drawer");
        final ExpandableListView list = main.findViewById(R.id.listView);
        final ExpandableListAdapter menu = list.getExpandableListAdapter();
        for (int group = 0; group < menu.getGroupCount(); group++) {
            list.expandGroup(group);
            for (int child = 0; child < menu.getChildrenCount(group); child++) {
                if (((MenuItem) menu.getChild(group, child)).titleResId != title) {
                    continue;
                }
                final int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
                list.setSelection(position); // scrolls down to it, as a user does
                AppStart.idle();
                list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
                return AppStart.start(AppStart.nextStarted(main).intent);
            }
        }
        throw new AssertionError("no such item in the menu: " + main.getString(title));
    }
}
