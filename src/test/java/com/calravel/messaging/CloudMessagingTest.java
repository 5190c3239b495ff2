/*
 * Tests push notification topics in two ways. The first test goes through the screens: it launches
 * the main shell as a listener and opens Help & Support, then taps the topics row and checks the
 * listed titles. It then switches one topic on and checks the switch, the app's database row and
 * the pending subscription in Firebase's shared preferences. The second test builds CloudMessaging
 * directly on an in-memory database with a stub member. It updates topics from the station group
 * before and after one subscription, then checks the visible topics, the one chosen and the hidden
 * members' topic. The helpers lay out a RecyclerView by hand and tap a row by its title.
 */
package com.calravel.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.annimon.stream.Stream;
import com.calravel.App;
import com.calravel.AppStart;
import com.calravel.R;
import com.calravel.pma.app.data.db.AppDatabase;
import com.calravel.pma.app.navigation.NavigationRequest;
import com.calravel.pma.feature.helpandsupport.view.HelpAndSupportFragment;
import com.calravel.pma.feature.messaging.data.TopicEntity;
import com.calravel.pma.feature.messaging.data.TopicRepoImpl;
import com.calravel.pma.feature.messaging.interactors.Topic;
import com.calravel.pma.feature.messaging.view.TopicListFragment;
import com.calravel.pma.feature.pbs.passport.PbsPassportManager;
import com.calravel.rbm.Credentials;
import com.calravel.rbm.RbmApi;
import com.calravel.rbm.data.Station;
import com.calravel.stubs.rbm.RbmServer;
import com.google.firebase.FirebaseApp;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push notification topics: filled from the station group, chosen in Help &amp; Support, subscribed at Firebase. */
@RunWith(RobolectricTestRunner.class)
public class CloudMessagingTest {

    @Before
    public void setUp() throws Exception {
        // Both tests load stations, so both point the API at the stub server first.
        RbmApi.config.baseUrl = RbmServer.shared();
    }

    /** The job: Help & Support, Notifications lists the station's topics; a topic switched on is kept and subscribed. */
    @Test
    public void theTopicListShowsTheStationsTopicsAndAChoiceIsSavedAndSubscribed() {
        App.ctx().model().registration().storeCreds(new Credentials("listener@example.org", "secret1"));
        final Activity splash = AppStart.launch();
        final FragmentActivity main = (FragmentActivity) AppStart.start(AppStart.nextStarted(splash).intent);
        assertTrue(App.ctx().getCloudMessaging().isFeatureEnabled());

        // The Help & Support screen's root view is itself the RecyclerView, hence the cast.
        final RecyclerView help = (RecyclerView) open(main, HelpAndSupportFragment.class).requireView();
        tap(help, main.getString(R.string.help_and_support_cloud_messaging_topics_title));
        AppStart.waitUntil(() -> shown(main) instanceof TopicListFragment, "the topic list");
        final RecyclerView topics = (RecyclerView) shown(main).requireView();
        // A RecyclerView creates its rows only during layout, so it is laid out before its texts
        // are read.
        layOut(topics);
        final List<String> texts = AppStart.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
                main.getString(R.string.help_and_support_cloud_messaging_topics_title),
                "WBGO", "Jazz 88.3 FM", "WBGO Jazz Bee", "WBGO News")));

        // The returned view is the tapped row; its switch must be on as soon as the tap has been
        // handled.
        final CompoundButton onOff = tap(topics, "WBGO Jazz Bee").findViewById(R.id.on_off);
        assertTrue(onOff.isChecked());
        // Opens the app's own database file by name; main-thread queries are allowed because Room
        // otherwise refuses them on the main thread, where the test runs.
        final AppDatabase database = Room.databaseBuilder(main, AppDatabase.class, "app-database").allowMainThreadQueries().build();
        // Exactly one topic is enabled, and it is the tapped station's, named "station_" plus its
        // id.
        assertEquals(Arrays.asList("station_2"), Stream.of(database.getTopicDao().selectAll())
                .filter(TopicEntity::isEnabled).map(TopicEntity::getName).toList());
        final Context firebase = FirebaseApp.getInstance().getApplicationContext();
        // Polled, because the queued entry may be written only after the tap has been handled; an
        // absent key reads as empty and keeps the wait going.
        AppStart.waitUntil(() -> firebase.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .getString("topic_operation_queue", "").contains("S!station_2"), "the subscription at Firebase");
    }

    /** A station's topic is the user's choice and stays chosen; the members' topic follows the membership, unlisted. */
    @Test
    public void theMembersTopicIsKeptButNotListedAndChoicesStay() {
        // An in-memory database starts with no topics and leaves no file behind for the first
        // test.
        final AppDatabase database = Room.inMemoryDatabaseBuilder(App.ctx(), AppDatabase.class).allowMainThreadQueries().build();
        final CloudMessaging messaging = new CloudMessaging(null, database, App.ctx().stationService(), member());
        // Loads the station group from the stub server and returns it, so both updates see the
        // same list.
        final List<Station> stations = App.ctx().stationService().refreshStations().getStations();

        messaging.updateTopics(stations);
        messaging.subscribe("station_3", true);
        // A second update after the choice shows that reloading the group keeps the user's choice.
        messaging.updateTopics(stations); // the station group loaded again

        final List<Topic> listed = new TopicRepoImpl(database).getAllVisibleTopics();
        // Exactly one visible topic per station, named "station_" plus its id; both lists are
        // sorted, so order does not matter, and any hidden topic would break the equality.
        assertEquals(Stream.of(stations).map(station -> "station_" + station.getId()).sorted().toList(),
                Stream.of(listed).map(Topic::getName).sorted().toList());
        assertEquals(Arrays.asList("station_3"), Stream.of(listed).filter(Topic::isEnabled).map(Topic::getName).toList());
        // The members' topic is looked up among all rows, since the visible list must not contain
        // it.
        final TopicEntity members = Stream.of(database.getTopicDao().selectAll())
                .filter(t -> t.getName().equals(CloudMessaging.PASSPORT_TOPIC)).findFirst().get();
        assertTrue(members.isHidden());
        // Hidden yet enabled, following the stub's signed-in membership rather than a user choice.
        assertTrue(members.isEnabled());
        assertFalse(messaging.isFeatureEnabled());
    }

    /** A PBS Passport member, signed in. */
    private static PbsPassportManager member() {
        // Fixed answers for a signed-in member with valid, unexpired access; login and logoff do
        // nothing.
        return new PbsPassportManager() {
            @Override public boolean isPassportEnabled() { return true; }
            @Override public boolean isUserAuthorized() { return true; }
            @Override public String getUserEmail() { return "member@example.org"; }
            @Override public void login(String email) { }
            @Override public void logoff() { }
            @Override public boolean checkAccess() { return true; }
            @Override public boolean isAccessExpired() { return false; }
        };
    }

    /**
     * Searches only rows created by the layout; a row beyond the laid-out height is never found
     * and ends in the AssertionError below.
     */
    private static android.view.View tap(RecyclerView list, String title) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            final TextView text = list.getChildAt(i).findViewById(R.id.title);
            // contentEquals compares the characters of any CharSequence, so a styled title still
            // matches a plain String.
            if (text != null && title.contentEquals(text.getText())) {
                list.getChildAt(i).performClick();
                AppStart.idle();
                // The child is fetched again after the click and idle, and that view is returned.
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no item " + title);
    }

    private static void layOut(RecyclerView list) {
        // A spec of 0 is an unspecified size of zero, so the list measures itself freely before
        // the explicit layout.
        list.measure(0, 0);
        // The tall frame lets a long list bind enough rows for tap and visibleTexts to find them.
        list.layout(0, 0, 1080, 5000);
    }

    /**
     * Routes to the given screen, waits until the host shows an instance of it, and returns that
     * fragment.
     */
    private static Fragment open(FragmentActivity main, Class<? extends Fragment> screen) {
        App.ctx().getNavigation().getRouter().navigate(NavigationRequest.fragment(screen));
        AppStart.waitUntil(() -> screen.isInstance(shown(main)), screen.getSimpleName());
        return shown(main);
    }

    private static Fragment shown(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }
}
