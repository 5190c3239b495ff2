package com.calravel.pma.feature.pbs.passport;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.calravel.configuration.SettingsProvider;
import com.calravel.pma.feature.pbs.passport.assembly._mock.MVaultMock;
import com.calravel.pma.feature.pbs.passport.data.MVault;

import java.time.ZonedDateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** PBS Passport access: the MVault membership decides, and a granted check is good for a day. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PbsPassportManagerImplTest {

    private final SettingsProvider settings = new SettingsProvider(ApplicationProvider.getApplicationContext());

    @Test
    public void anActiveMembershipGrantsAccessUntilTheNextDailyCheck() throws Exception {
        final PbsPassportManagerImpl manager = new PbsPassportManagerImpl(membership("On"), settings);
        manager.login("jane.doe@mail.example");
        assertTrue(manager.isUserAuthorized());
        assertTrue(manager.isAccessExpired());

        assertTrue(manager.checkAccess());
        assertFalse(manager.isAccessExpired());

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
        assertTrue(expired.isAccessExpired());

        assertFalse(new PbsPassportManagerImpl(membership("Off"), settings).checkAccess());
    }

    /** An MVault answering with one membership of the given status, begun a year ago and not ended. */
    private static MVault membership(String status) {
        return new MVault("", "", "") {
            @Override
            protected String peformRequest(String email) {
                final ZonedDateTime now = ZonedDateTime.now();
                return "{\"objects\": [{\"status\": \"" + status + "\","
                        + " \"start_date\": \"" + now.minusYears(1) + "\","
                        + " \"expire_date\": \"" + now.plusMonths(1) + "\","
                        + " \"grace_period\": \"" + now.plusMonths(2) + "\"}]}";
            }
        };
    }
}
