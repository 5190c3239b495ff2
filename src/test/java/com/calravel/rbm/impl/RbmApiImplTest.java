/*
 * Tests the RbmApi client built by RbmApiFactory against the server that RbmServer.shared()
 * provides, which also holds the data the expected ids come from. The tests cover creating,
 * reading and updating a user, the errors for a taken login and a wrong password, segment search
 * with its filters and paging, the schedules of a day, and stations filtered by codec. That server
 * is shared across the JVM, so the tests avoid depending on each other's writes.
 */
package com.calravel.rbm.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.annimon.stream.Stream;
import com.calravel.rbm.AuthenticationException;
import com.calravel.rbm.Credentials;
import com.calravel.rbm.RbmApi;
import com.calravel.rbm.RbmRequestErrorException;
import com.calravel.rbm.data.Codec;
import com.calravel.rbm.data.Errors;
import com.calravel.rbm.data.Schedule;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.User;
import com.calravel.stubs.rbm.RbmServer;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The RBM API client against the stand-in RBM server (stubs/rbm-server). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RbmApiImplTest {

    private RbmApi api;

    /**
     * The base URL is set before the factory runs, so each test gets a new client aimed at the
     * shared server.
     */
    @Before
    public void setUp() throws Exception {
        RbmApi.config.baseUrl = RbmServer.shared();
        api = new RbmApiFactory().create();
    }

    @Test
    public void registrationCreatesAUserThatIsReadBackWithItsCredentials() throws Exception {
        final User user = new User();
        // The nanoTime suffix makes a new login on every run. The shared server keeps its users,
        // so a repeated login would be refused as LOGIN_TAKEN, as the next test shows.
        user.login = "ella" + System.nanoTime() + "@example.org";
        user.email = user.login;
        user.password = "pw-1917";
        user.passwordConfirmation = "pw-1917";
        user.firstName = "Ella";
        user.defaultStationId = 1;

        // createUser returns the credentials of the new account. They must be set before getUser,
        // which reads the account they name.
        final Credentials credentials = api.createUser(user);
        api.setCredentials(credentials);
        final User read = api.getUser();

        assertEquals(user.login, credentials.username);
        assertEquals("Ella", read.firstName);
        assertEquals(user.login, read.email);
        assertEquals(Integer.valueOf(1), read.defaultStationId);
        assertEquals("pw-1917", read.password);

        // The change is made on the object read back, sent with updateUser, and checked by reading
        // the user again.
        read.lastName = "Fitzgerald";
        api.updateUser(read);
        assertEquals("Fitzgerald", api.getUser().lastName);
    }

    @Test
    public void aTakenLoginIsRefusedWithTheServersErrors() {
        final User user = new User();
        // This login already exists in the server's data, and the wrong-password test signs in
        // with the same one.
        user.login = "listener@example.org";
        user.password = "another";

        final RbmRequestErrorException e = assertThrows(RbmRequestErrorException.class, () -> api.createUser(user));
        // contains looks for the LOGIN_TAKEN code among the errors the server sent back.
        assertTrue(e.contains(Errors.LOGIN_TAKEN));
    }

    @Test
    public void aWrongPasswordIsAnAuthenticationError() {
        api.setCredentials(new Credentials("listener@example.org", "wrong"));
        // A wrong password comes back as AuthenticationException, not as the
        // RbmRequestErrorException used for refused input.
        assertThrows(AuthenticationException.class, () -> api.getUser());
    }

    @Test
    public void segmentSearchFindsTheTermsInTheGroupNewestFirstPageByPage() {
        final List<Segment> found = api.searchSegments("morning jazz", 0, 10, null, 1);
        // Newest first: 9002 comes before 9001 for the same terms.
        assertEquals(Arrays.asList(9002, 9001), ids(found));
        assertEquals("Morning Jazz", found.get(0).getProgram().getTitle());
        assertTrue(found.get(0).getProgram().isBookmarkable());

        // With 1 and 2 in the paging arguments and no group, the result is 9001 and 9003. A
        // program title in the fourth argument leaves only 9003.
        assertEquals(Arrays.asList(9001, 9003), ids(api.searchSegments("jazz", 1, 2, null, null)));
        assertEquals(Arrays.asList(9003), ids(api.searchSegments("jazz", 0, 10, "Jazz Night in America", null)));
    }

    @Test
    public void schedulesAreThoseOfTheDayWithTheirPrograms() {
        // Calendar months count from zero, so 4 here is the fifth month.
        final java.util.Date wednesday = new GregorianCalendar(2024, 4, 1).getTime();
        final List<Schedule> schedules = api.getSchedules(1, wednesday);

        // The expected order is not the order of the ids: 505 comes before 501, and the second
        // entry is the one starting at 06:00:00 AM.
        assertEquals(Arrays.asList(505, 501, 502), Stream.of(schedules).map(Schedule::getProgramId).toList());
        assertEquals("06:00:00 AM", schedules.get(1).getStartTime());
        assertEquals("Morning Jazz", schedules.get(1).getProgramSchedule().getTitle());
        assertTrue(schedules.get(1).getProgramSchedule().isBookmarkable());
        // Each schedule carries the date it was asked for as its day.
        assertEquals(wednesday, schedules.get(1).getDay());

        final java.util.Date saturday = new GregorianCalendar(2024, 4, 4).getTime();
        // Another day of the week gives 506 in place of 501 between the same first and last
        // programs.
        assertEquals(Arrays.asList(505, 506, 502), Stream.of(api.getSchedules(1, saturday)).map(Schedule::getProgramId).toList());
    }

    @Test
    public void theStationGroupCarriesOnlyTheStreamsOfTheMediaTypesAskedFor() {
        final List<Station> group = api.getStationGroup(1, Codec.MP3, Codec.AAC);

        // Ids 11 to 13 follow 4, so the group is not a contiguous range.
        assertEquals(Arrays.asList(1, 2, 3, 4, 11, 12, 13), Stream.of(group).map(Station::getId).toList());
        assertEquals(Arrays.asList(Codec.MP3, Codec.AAC), Stream.of(group.get(0).getStreams()).map(s -> s.getCodec()).toList());
        // The third station has no stream of the asked codecs, yet it stays in the group with an
        // empty list.
        assertTrue(group.get(2).getStreams().isEmpty());
    }

    private static List<Integer> ids(List<Segment> segments) {
        return Stream.of(segments).map(Segment::getId).toList();
    }
}
