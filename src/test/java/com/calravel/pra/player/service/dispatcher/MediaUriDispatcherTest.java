/*
 * Checks that MediaUriDispatcher turns media ids under BASE into calls of the annotated Mapping
 * methods, with each # segment read as an int argument, and that a search text reaches the @Query
 * argument through the URI built by the function the dispatcher is given. Each Mapping method only
 * returns a Runnable. The test sees a call as having happened once that Runnable has run and added
 * a line to the shared played list. Because of this, every check first polls the list while
 * draining the main looper.
 */
package com.calravel.pra.player.service.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.calravel.pra.player.service.dispatcher.ServiceMethod.Path;
import com.calravel.pra.player.service.dispatcher.ServiceMethod.Query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Media ids of the media browser (Android Auto) turned into calls of the mapping's methods. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaUriDispatcherTest {

    /**
     * Every media id in the tests is this string plus a path, and the same string, parsed, is the
     * dispatcher's base URI.
     */
    private static final String BASE = "pma://media.service/browser";

    /**
     * Each # in a pattern stands for one numeric segment, and the int parameters take those
     * segments in order: /root/ondemand/3/45/678 gives stationId 3, programId 45 and segmentId
     * 678, as the first test asserts.
     */
    interface Mapping {
        @Path("/root/live/#")
        Runnable playStation(int id);

        @Path("/root/ondemand/#/#/#")
        Runnable playSegment(int stationId, int programId, int segmentId);

        /**
         * No # here: the only argument comes from the q query parameter of the URI that the search
         * function builds.
         */
        @Path("/search")
        Runnable playForSearch(@Query("q") String query);
    }

    /**
     * The actions add to this list and the polling loop reads its size. The synchronized wrapper
     * keeps those calls consistent when they come from different threads.
     */
    private final List<String> played = Collections.synchronizedList(new ArrayList<>());

    /**
     * Nothing is recorded while a method builds its action. Only running the returned Runnable
     * adds an entry, so the list shows the actions the dispatcher actually ran.
     */
    private final Mapping mapping = new Mapping() {
        @Override
        public Runnable playStation(int id) {
            return () -> played.add("station " + id);
        }

        @Override
        public Runnable playSegment(int stationId, int programId, int segmentId) {
            return () -> played.add("segment " + stationId + "/" + programId + "/" + segmentId);
        }

        @Override
        public Runnable playForSearch(String query) {
            return () -> played.add("search " + query);
        }
    };

    /**
     * The search function puts the text in q with appendQueryParameter, which encodes the spaces.
     * Reading q back gives "jazz at night" unchanged, as the third assertion expects.
     */
    private final MediaUriDispatcher dispatcher = new MediaUriDispatcher(Mapping.class, mapping, Uri.parse(BASE),
            query -> Uri.parse(BASE + "/search").buildUpon().appendQueryParameter("q", query).build());

    @Test
    public void mediaIdsAndSearchesStartThePlaybackTheyName() throws InterruptedException {
        // Each call waits for its entry before the next call starts, so the positions in played
        // follow the call order that the get(0..2) assertions rely on.
        dispatcher.playFromMediaId(BASE + "/root/live/12");
        awaitPlayed(1);
        dispatcher.playFromMediaId(BASE + "/root/ondemand/3/45/678");
        awaitPlayed(2);
        dispatcher.playFromSearch("jazz at night");
        awaitPlayed(3);

        assertEquals("station 12", played.get(0));
        assertEquals("segment 3/45/678", played.get(1));
        assertEquals("search jazz at night", played.get(2));
    }

    @Test
    public void unknownMediaIdPlaysNothing() throws InterruptedException {
        // This path matches no @Path pattern. The known id after it gives the wait something to
        // end on, and the exact-list assertion shows that the unknown id added nothing.
        dispatcher.playFromMediaId(BASE + "/root/unknown");
        dispatcher.playFromMediaId(BASE + "/root/live/7");
        awaitPlayed(1);

        assertEquals(Collections.singletonList("station 7"), new ArrayList<>(played));
    }

    /** The mapping runs on an I/O thread, the action on the main thread. */
    private void awaitPlayed(int count) throws InterruptedException {
        // Polls at most 200 times with a 10 ms sleep, about two seconds in all, running the main
        // looper's queued work each round. It returns quietly if the count is never reached and
        // leaves the assertions to report it.
        for (int i = 0; i < 200 && played.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
