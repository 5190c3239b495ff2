/*
 * Checks that a mapping JSON parsed by MetadataMapParser drives the two mappers. ListJsonMapper
 * makes one SongInfo per element of the array the paths run through, and SnapshotJsonMapper fills
 * one SongInfo from a single object. Elements that are not objects give no song, and a path absent
 * from the feed gives an empty field.
 */
package com.calravel.pma.feature.nowplaying.service.producers.scheduler.parsers.mapper;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.calravel.pma.feature.nowplaying.service.SongInfo;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A station's now-playing feed (JSON) read into songs through the mapping the station configures. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NowPlayingMappingTest {

    /**
     * A template can join several paths with literal text, as trackName does: title, a space, then
     * the year in parentheses.
     */
    private static final String MAPPING = "{"
            + "\"artistName\": \"${playlist.items.artist.name}\","
            + "\"trackName\": \"${playlist.items.title} (${playlist.items.year})\","
            + "\"startTime\": \"${playlist.items.start}\"}";

    @Test
    public void dailyPlaylistGivesOneSongPerItem() throws Exception {
        String feed = "{\"playlist\": {\"items\": ["
                + "{\"artist\": {\"name\": \"Miles Davis\"}, \"title\": \"So What\", \"year\": \"1959\", \"start\": \"2021-05-01T10:00:00\"},"
                + "\"not an item\","
                + "{\"artist\": {\"name\": \"Bill Evans\"}, \"title\": \"Peace Piece\", \"year\": \"1958\", \"start\": \"2021-05-01T10:09:00\"}"
                + "]}}";

        // The feed text is parsed to an object or array before mapping; all paths run through
        // playlist.items, so each array element is one candidate song.
        List<SongInfo> songs = new ListJsonMapper(MetadataMapParser.parse(MAPPING))
                .parse(ListJsonMapper.parseObjectOrArray(feed).get())
                .toList();

        // Three array elements give two songs: the plain string is no object and yields nothing.
        assertEquals(2, songs.size());
        assertEquals("Miles Davis", songs.get(0).artistName);
        assertEquals("So What (1959)", songs.get(0).trackName);
        // startTime is copied as the feed gives it, unparsed.
        assertEquals("2021-05-01T10:00:00", songs.get(0).startTime);
        assertEquals("Peace Piece (1958)", songs.get(1).trackName);
    }

    @Test
    public void snapshotWithMissingValuesLeavesThemEmpty() throws Exception {
        String mapping = "{\"artistName\": \"${now.artist}\", \"trackName\": \"${now.song.title}\"}";
        String feed = "{\"now\": {\"artist\": \"Nina Simone\"}}";

        SongInfo song = new SnapshotJsonMapper(MetadataMapParser.parse(mapping))
                .parse(new JSONObject(feed))
                .findFirst().get();

        assertEquals("Nina Simone", song.artistName);
        // now.song does not exist in the feed, so the title comes out as an empty string, not
        // null.
        assertEquals("", song.trackName);
    }
}
