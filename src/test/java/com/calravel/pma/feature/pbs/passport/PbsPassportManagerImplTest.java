package com.calravel.pma.feature.pbs.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.calravel.R;
import com.calravel.configuration.SettingsProvider;
import com.calravel.pma.feature.pbs.passport.assembly._mock.MVaultMock;
import com.calravel.pma.feature.pbs.passport.data.MVault;
import com.calravel.pma.feature.pbs.passport.interactor.CheckPassportEveryDayUseCase;
import com.calravel.stubs.pbs.PbsServer;

import io.reactivex.rxjava3.observers.TestObserver;

import java.time.ZonedDateTime;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * PBS Passport access: the MVault membership decides, and a granted check is good for a day; the daily re-check warns
 * of the membership's end and signs off once it has ended. The memberships of the stand-in (stubs/pbs-server) are
 * dated from today.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PbsPassportManagerImplTest {

    private final SettingsProvider settings = new SettingsProvider(ApplicationProvider.getApplicationContext());

    @BeforeClass
    public static void standIn() throws Exception {
        PbsServer.shared();
    }

    @Test
    public void anActiveMembershipGrantsAccessUntilTheNextDailyCheck() throws Exception {
        final PbsPassportManagerImpl manager = new PbsPassportManagerImpl(membership("On"), settings);
        manager.login("jane.doe@mail.example");
        assertTrue(manager.isUserAuthorized());
        // Signing in alone leaves the access expired; only a granted checkAccess makes it current.
        assertTrue(manager.isAccessExpired());

        // A granted check keeps the access current until the next daily check.
        assertTrue(manager.checkAccess());
        assertFalse(manager.isAccessExpired());

        // Signing off also expires the access, so the next sign-in has to be checked again.
        manager.logoff();
        assertFalse(manager.isUserAuthorized());
        assertTrue(manager.isAccessExpired());
    }

    @Test
    public void aMembershipPastItsGracePeriodOrNotOnIsDenied() throws Exception {
        // the project's MVault stand-in answers with a membership whose grace period ended in 2022
        final PbsPassportManagerImpl expired = new PbsPassportManagerImpl(new MVaultMock("", "", ""), settings);
        expired.login("jane.doe@mail.example");
        assertFalse(expired.checkAccess());
        // A refused check leaves the access expired rather than granting it for the day.
        assertTrue(expired.isAccessExpired());

        // The dates here fall inside the membership and its grace period, so only the status "Off"
        // refuses it.
        assertFalse(new PbsPassportManagerImpl(membership("Off"), settings).checkAccess());
    }

    @Test
    public void aMembershipInItsGracePeriodGrantsAccessNoMembershipDoesNot() throws Exception {
        final PbsPassportManagerImpl manager = new PbsPassportManagerImpl(standInMVault(), settings);
        manager.login("grace.member@example.org"); // ended ten days ago, grace for twenty more
        assertTrue(manager.checkAccess());
        manager.login("expired.member@example.org"); // grace ended a month ago
        assertFalse(manager.checkAccess());
        manager.login("viewer@example.org"); // a PBS account, no membership
        assertFalse(manager.checkAccess());
    }

    @Test
    public void theDailyCheckWarnsOnceInTheLastMonthAtEveryCheckInTheLastWeekAndSignsOffAtTheEnd() throws Exception {
        assertEquals(1, warningsOfCheck("month.member@example.org")); // ends in 20 days
        // The second check uses the same settings as the first and stays silent, because the
        // last-month warning is given only once.
        assertEquals(0, warningsOfCheck("month.member@example.org")); // told once
        assertEquals(1, warningsOfCheck("week.member@example.org")); // ends in 3 days
        assertEquals(1, warningsOfCheck("week.member@example.org"));
        assertEquals(0, warningsOfCheck("active.member@example.org")); // ends in 200 days

        final PbsPassportManager manager = passport("grace.member@example.org"); // ended ten days ago
        final TestObserver<ZonedDateTime> check =
                new CheckPassportEveryDayUseCase(settings, standInMVault(), manager).execute().test();
        // Polls for up to five seconds until the check signs the member off, so a check that never
        // does so ends in the assertion below rather than hanging.
        for (long end = System.currentTimeMillis() + 5000; manager.isUserAuthorized() && System.currentTimeMillis() < end; ) {
            Thread.yield();
        }
        check.dispose();
        assertFalse(manager.isUserAuthorized());
        // A membership that has ended gives no warning: the check signs the member off instead.
        assertEquals(0, check.values().size());
    }

    /** The warnings of the daily check at the app's start (it runs at once, then once a day). */
    private int warningsOfCheck(String email) {
        final TestObserver<ZonedDateTime> check =
                new CheckPassportEveryDayUseCase(settings, standInMVault(), passport(email)).execute().test();
        // awaitCount gives up after RxJava's default timeout, so a check that warns of nothing
        // returns 0 rather than blocking.
        check.awaitCount(1);
        check.dispose();
        return check.values().size();
    }

    private PbsPassportManager passport(String email) {
        // isPassportEnabled follows the R.bool.pbs__passport resource of the test's application
        // context.
        final PbsPassportManagerImpl manager = new PbsPassportManagerImpl(standInMVault(), settings) {
            @Override
            public boolean isPassportEnabled() {
                return ApplicationProvider.getApplicationContext().getResources().getBoolean(R.bool.pbs__passport);
            }
        };
        manager.login(email);
        return manager;
    }

    /** MVault with the station id, key and secret of the app's resources, which the stand-in accepts. */
    private static MVault standInMVault() {
        final Context context = ApplicationProvider.getApplicationContext();
        return new MVault(context.getString(R.string.pbs__mvault_station_id),
                context.getString(R.string.pbs__mvault_api_key), context.getString(R.string.pbs__mvault_api_secret));
    }

    /** An MVault answering with one membership of the given status, begun a year ago and not ended. */
    private static MVault membership(String status) {
        return new MVault("", "", "") {
            @Override
            protected String peformRequest(String email) {
                final ZonedDateTime now = ZonedDateTime.now();
                // The membership begins a year ago, expires a month from now and has its grace end
                // a month after that. Each date is written in ZonedDateTime.toString's ISO form,
                // with offset and zone id.
                return "{\"objects\": [{\"status\": \"" + status + "\","
                        + " \"start_date\": \"" + now.minusYears(1) + "\","
                        + " \"expire_date\": \"" + now.plusMonths(1) + "\","
                        + " \"grace_period\": \"" + now.plusMonths(2) + "\"}]}";
            }
        };
    }
}
