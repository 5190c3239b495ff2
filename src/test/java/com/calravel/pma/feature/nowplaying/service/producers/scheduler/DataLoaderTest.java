/*
 * Feeds each now-playing format through DataLoader from a one-response MockWebServer and checks
 * the first song event. Snapshot formats give a 15-second event starting about now; daily formats
 * give an event at the song's time in the station's UTC-5 offset and drop a song from yesterday.
 * The station is parsed from XML with Simple XML and carries format, URL and an optional mapping.
 * The cache test seeds the app's key-value cache under the feed URL and counts server requests to
 * tell a network read from a cache read.
 */
package com.calravel.pma.feature.nowplaying.service.producers.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calravel.App;
import com.calravel.pma.feature.nowplaying.service.SongInfo;
import com.calravel.pma.feature.nowplaying.service.events.SongEvent;
import com.calravel.pra.app.cache.CacheRecord;
import com.calravel.rbm.data.Station;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;

/** A station's now-playing feed loaded and read into song events, in each format (DataLoader); daily ones cached. */
@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {
    /**
     * Keys are SongInfo fields and values are paths into the feed; this one serves both live-map
     * snapshot formats, XML and JSON.
     */
    private static final String XML_MAP = "{\"artistName\": \"${now.song.artist}\", \"trackName\": \"${now.song.title}\"}";
    private static final String XML_DAY = "{\"artistName\": \"${day.song.artist}\", \"trackName\": \"${day.song.title}\","
            + " \"playDate\": \"${day.song.date}\", \"startTime\": \"${day.song.start}\", \"endTime\": \"${day.song.end}\"}";
    /**
     * The JSON daily feed holds its songs in a songs array, so only the path prefix differs from
     * the XML one.
     */
    private static final String JSON_DAY = XML_DAY.replace("${day.song.", "${day.songs.");
    /**
     * Today at UTC-5, which can differ from the system date near midnight; every daily feed dates
     * its songs with it.
     */
    private static final LocalDate TODAY = LocalDate.now(ZoneOffset.ofHours(-5));

    /** Snapshots play for 15 s from now; a day's songs play at their times (station's offset), those over are left out. */
    @Test
    public void eachFormatGivesTheSongEventsOfItsFeed() throws Exception {
        final LocalDateTime now = LocalDateTime.now();
        song(load("NPR Composer HTML Widget", null, "{\"onNow\": {\"song\": {\"artistName\": \"Nina Simone\", \"trackName\": \"Feeling Good\"}}}"), now, 15);
        song(load("xmlLiveMap", XML_MAP, "<now><song><artist>Nina Simone</artist><title>Feeling Good</title></song></now>"), now, 15);
        song(load("jsonLiveMap", XML_MAP, "{\"now\": {\"song\": {\"artist\": \"Nina Simone\", \"title\": \"Feeling Good\"}}}"), now, 15);

        // Midnight at UTC-5 moved to system-local time, the clock the event start times are
        // compared in; with the system on UTC, for example, it is 05:00 local.
        final LocalDateTime start = TODAY.atStartOfDay().atOffset(ZoneOffset.ofHours(-5)).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
        final List<SongEvent> xmlDay = load("xmlLiveMapDaily", XML_DAY, "<day>"
                + "<song><artist>Miles Davis</artist><title>So What</title><date>" + TODAY.minusDays(1) + "T00:00:00</date><start>10:00:00</start><end>10:09:00</end></song>"
                + "<song><artist>Nina Simone</artist><title>Feeling Good</title><date>" + TODAY + "T00:00:00</date><start>00:00:00</start><end>23:59:59</end></song></day>");
        // The song dated yesterday is over, so one event is left.
        assertEquals(1, xmlDay.size());
        // 00:00:00 to 23:59:59 is 24 * 3600 - 1 = 86399 seconds.
        song(xmlDay, start, 24 * 3600 - 1);
        final List<SongEvent> jsonDay = load("jsonLiveMapDaily", JSON_DAY, "{\"day\": {\"songs\": ["
                + "{\"artist\": \"Miles Davis\", \"title\": \"So What\", \"date\": \"" + TODAY.minusDays(1) + "T00:00:00\", \"start\": \"10:00:00\", \"end\": \"10:09:00\"},"
                + "{\"artist\": \"Nina Simone\", \"title\": \"Feeling Good\", \"date\": \"" + TODAY + "T00:00:00\", \"start\": \"00:00:00\", \"end\": \"23:59:59\"}]}}");
        assertEquals(1, jsonDay.size());
        song(jsonDay, start, 24 * 3600 - 1);

        // a song over midnight ends the next day
        final List<SongEvent> late = load("xmlLiveMapDaily", XML_DAY, "<day><song><artist>Nina Simone</artist><title>Lush Life</title><date>"
                + TODAY + "T00:00:00</date><start>23:50:00</start><end>00:10:00</end></song></day>");
        // Start 23:50 and end 00:10 on the same date: the end is put on the next day, giving 20
        // minutes instead of a negative span.
        assertEquals(Duration.ofMinutes(20), Duration.between(late.get(0).getStartTime(), late.get(0).getEndTime()));
    }

    /** A daily feed is read from the cache until its record expires; then from the network, and old records go. */
    @Test
    public void aDailyFeedIsReadFromTheCacheUntilItExpires() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(day("From the network")));
            server.start();
            final String url = server.url("/day.xml").toString();
            // A record that expired a second ago under the feed URL, which the first load must not
            // serve.
            App.ctx().cacheDb().keyValueDao().insert(CacheRecord.create(url, day("Expired"), Instant.now().minusSeconds(1)));
            final DataLoader loader = new DataLoader(station("xmlLiveMapDaily", XML_DAY, url), Duration.ofMinutes(30));

            assertEquals("From the network", loader.load().blockingGet().get(0).getValue().get().trackName);
            assertEquals(1, server.getRequestCount());
            assertEquals(1, App.ctx().cacheDb().keyValueDao().findByKey(url).size()); // the expired record is gone

            // A record valid for another minute; the load returns its title while the request
            // count stays at one, so the network was not read.
            App.ctx().cacheDb().keyValueDao().insert(CacheRecord.create(url, day("From the cache"), Instant.now().plusSeconds(60)));
            assertEquals("From the cache", loader.load().blockingGet().get(0).getValue().get().trackName);
            assertEquals(1, server.getRequestCount());
        }
    }

    /**
     * A one-song daily feed for today spanning the whole day, so the song is current at any hour;
     * the title shows which source was read.
     */
    private static String day(String title) {
        return "<day><song><artist>WBGO</artist><title>" + title + "</title><date>" + TODAY + "T00:00:00</date>"
                + "<start>00:00:00</start><end>23:59:59</end></song></day>";
    }

    private static void song(List<SongEvent> events, LocalDateTime start, int seconds) {
        final SongInfo song = events.get(0).getValue().get();
        assertEquals("Nina Simone", song.artistName);
        assertEquals("Feeling Good", song.trackName);
        // Five seconds of slack, because start is taken before the load while the loader reads the
        // clock itself.
        assertTrue(events.get(0).getStartTime() + " " + start, Duration.between(start, events.get(0).getStartTime()).abs().getSeconds() < 5);
        assertEquals(Duration.ofSeconds(seconds), Duration.between(events.get(0).getStartTime(), events.get(0).getEndTime()));
    }

    private static List<SongEvent> load(String format, String mapping, String feed) throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(feed));
            server.start();
            // blockingGet finishes the load before try-with-resources shuts the server down.
            return new DataLoader(station(format, mapping, server.url("/" + format).toString()), Duration.ofMinutes(30)).load().blockingGet();
        }
    }

    /**
     * format, URL and mapping fill the live-stream fields; a null mapping leaves its element out
     * entirely.
     */
    private static Station station(String format, String mapping, String url) throws Exception {
        return new Persister(new AnnotationStrategy()).read(Station.class, "<station><id>12</id><time-zone-offset>-5</time-zone-offset>"
                + "<display-live-stream-format>" + format + "</display-live-stream-format><display-live-stream-url>" + url
                + "</display-live-stream-url>" + (mapping == null ? "" : "<display-live-stream-mapping>" + mapping
                + "</display-live-stream-mapping>") + "</station>");
    }
}
