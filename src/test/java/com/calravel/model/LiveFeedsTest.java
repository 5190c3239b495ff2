/*
 * Tests that LiveFeeds.fetchNews turns RSS 2.0 and Atom feeds into Segment lists. Each test builds
 * a feed string and serves it once from a MockWebServer through read. It then checks the fields of
 * each segment, including those set from media, itunes and radiobookmark tags. The RSS test covers
 * the choice among several images, the enclosure audio, program and segment ids, enum mapping,
 * dates and flags. It also checks the defaults on an item without those tags. The Atom test covers
 * link versus enclosure, summary versus content, the itunes image as a fallback, and an air date
 * that does not depend on the default time zone.
 */
package com.calravel.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calravel.rbm.data.Segment;

import java.net.URL;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.TimeZone;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A station's feed read into segments (LiveFeeds, NewsFeedHandler): RSS 2.0 and Atom, media and radiobookmark: tags. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveFeedsTest {
    /**
     * The media, itunes and radiobookmark prefixes used in both feeds must be declared on the root
     * element for the XML to be namespace-valid. The leading space lets the string follow the root
     * element's name or attribute directly.
     */
    private static final String NS = " xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\""
            + " xmlns:radiobookmark=\"http://www.radiobookmark.com/rss/\"";

    @Test
    public void rssItemsCarryTheirMediaAndRadiobookmarkTags() throws Exception {
        // The second item carries only a video and a show id, so the defaults of the missing tags
        // can be checked.
        final List<Segment> segments = read("<rss version=\"2.0\"" + NS + "><channel><title>News</title>"
                + "<item><title>Coltrane at 100</title><link>http://station.example/coltrane</link><guid>g-1</guid>"
                + "<pubDate>Fri, 11 Dec 2026 02:14:00 +0000</pubDate><description>A morning of Coltrane.</description>"
                + "<category>On demand</category>"
                + "<itunes:image href=\"http://station.example/itunes.png\"/>"
                + "<media:content url=\"http://station.example/small.png\" type=\"image/png\" width=\"100\" height=\"75\"/>"
                + "<media:content url=\"http://station.example/big.png\" type=\"image/png\" width=\"600\" height=\"450\"/>"
                + "<enclosure url=\"http://station.example/coltrane.mp3\" type=\"audio/mpeg\" length=\"0\"/>"
                + "<radiobookmark:ondemandsource>RBMOnDemand</radiobookmark:ondemandsource>"
                + "<radiobookmark:programid>501</radiobookmark:programid><radiobookmark:segmentid>9002</radiobookmark:segmentid>"
                + "<radiobookmark:selectnavigation>OnDemand</radiobookmark:selectnavigation>"
                + "<radiobookmark:selectdisplaymethod>InAppLink</radiobookmark:selectdisplaymethod>"
                + "<radiobookmark:starttime>2026-12-11T02:00:00Z</radiobookmark:starttime>"
                + "<radiobookmark:endtime>2026-12-11T03:00:00Z</radiobookmark:endtime>"
                + "<radiobookmark:hideplayer>true</radiobookmark:hideplayer></item>"
                + "<item><title>In the studio</title><link>http://station.example/studio</link>"
                + "<media:content url=\"http://station.example/studio.mp4\" type=\"video/mp4\"/>"
                + "<radiobookmark:pbsmmshowid>show-1</radiobookmark:pbsmmshowid></item>"
                + "</channel></rss>");

        // One segment per item, in feed order.
        assertEquals(2, segments.size());
        final Segment story = segments.get(0);
        assertEquals("Coltrane at 100", story.getTitle());
        assertEquals("http://station.example/coltrane", story.getUrl());
        assertEquals("g-1", story.getGuid());
        assertEquals("On demand", story.getCategory());
        assertEquals("A morning of Coltrane.", story.getShortDescription());
        assertEquals(1_796_955_240_000L, story.getAirDate().getTime());
        // There are two media:content images, 100x75 and 600x450; the 600x450 one wins, and the
        // itunes image loses to both.
        assertEquals("http://station.example/big.png", story.getImageUrl()); // the largest image, not the itunes one
        assertEquals("http://station.example/coltrane.mp3", story.getAudioUrl());
        assertEquals("RBMOnDemand", story.getOnDemandSource());
        // programid becomes the id of the segment's program, while segmentid on the next line
        // becomes the segment's own id.
        assertEquals(Integer.valueOf(501), story.getProgram().getId());
        assertEquals(Integer.valueOf(9002), story.getId());
        // The tag texts "OnDemand" and "InAppLink" map to these constants.
        assertEquals(Segment.Navigation.ONDEMAND_SCREEN, story.getSelectNavigation());
        assertEquals(Segment.DisplayMethod.IN_APP_LINK, story.getDisplayMethod());
        // ZonedDateTime.equals also compares the zone, so the parsed dates must carry zone Z, not
        // just the same instant.
        assertEquals(ZonedDateTime.parse("2026-12-11T02:00:00Z"), story.getStartDate());
        assertEquals(ZonedDateTime.parse("2026-12-11T03:00:00Z"), story.getEndDate());
        assertTrue(story.isHidePlayer());

        final Segment video = segments.get(1);
        assertEquals("http://station.example/studio.mp4", video.getVideoUrl());
        assertEquals("show-1", video.getPbsMmShowId());
        // The item has no radiobookmark navigation, display or hideplayer tags, so it gets
        // UNKNOWN, UNSPECIFIED and false.
        assertEquals(Segment.Navigation.UNKNOWN, video.getSelectNavigation());
        assertEquals(Segment.DisplayMethod.UNSPECIFIED, video.getDisplayMethod());
        assertFalse(video.isHidePlayer());
    }

    @Test
    public void atomEntriesCarryTheirLinksEnclosuresAndRadiobookmarkTags() throws Exception {
        // the air date is the entry's instant, wherever the phone is
        final TimeZone zone = TimeZone.getDefault();
        // A non-UTC default zone would shift the air date if the parser used the local zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        final List<Segment> segments;
        try {
            // The entry's content is escaped HTML, and its link rel="enclosure" sits beside a
            // plain link.
            segments = read("<feed xmlns=\"http://www.w3.org/2005/Atom\"" + NS + "><title>Concerts</title>"
                    + "<link rel=\"self\" href=\"http://station.example/concerts.atom\"/>"
                    + "<entry><title>Jazz in the park</title><link href=\"http://station.example/park\"/><id>e-1</id>"
                    + "<updated>2026-12-11T02:14:00Z</updated><summary>Free concerts.</summary>"
                    + "<content>&lt;p&gt;Every Thursday.&lt;/p&gt;</content><category term=\"Concerts\">Concerts</category>"
                    + "<itunes:image href=\"http://station.example/park.png\"/>"
                    + "<link rel=\"enclosure\" type=\"audio/mpeg\" href=\"http://station.example/park.mp3\"/>"
                    + "<radiobookmark:selectnavigation>News</radiobookmark:selectnavigation></entry>"
                    + "<entry><title>No image</title><link href=\"http://station.example/plain\"/></entry></feed>");
        } finally {
            // The default zone is restored even if reading fails, so later tests see the original
            // zone.
            TimeZone.setDefault(zone);
        }

        assertEquals(2, segments.size());
        final Segment entry = segments.get(0);
        assertEquals("Jazz in the park", entry.getTitle());
        assertEquals("http://station.example/park", entry.getUrl()); // the link, not the enclosure
        assertEquals("Free concerts.", entry.getShortDescription());
        // The escaping is undone once, so &lt;p&gt; comes back as a real p tag.
        assertEquals("<p>Every Thursday.</p>", entry.getSegmentDescription());
        assertEquals("Concerts", entry.getCategory());
        assertEquals(1_796_955_240_000L, entry.getAirDate().getTime());
        assertEquals("http://station.example/park.png", entry.getImageUrl()); // itunes:image when there is no other
        assertEquals("http://station.example/park.mp3", entry.getAudioUrl());
        // The navigation text "News" maps to NEWS_SCREEN.
        assertEquals(Segment.Navigation.NEWS_SCREEN, entry.getSelectNavigation());
        // An entry with no image of any kind gets null, not an empty string.
        assertNull(segments.get(1).getImageUrl());
    }

    /**
     * Serves the feed as the one queued response at /feed, and the try-with-resources shuts the
     * server down once fetchNews returns or throws.
     */
    private static List<Segment> read(String feed) throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(feed));
            server.start();
            return LiveFeeds.fetchNews(new URL(server.url("/feed").toString()), null, 0, null, null, null);
        }
    }
}
