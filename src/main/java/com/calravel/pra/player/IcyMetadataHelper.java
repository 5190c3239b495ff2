/*
 * Turns ICY StreamTitle metadata into a SongInfo holding artist and track names and adds it to the
 * station's playlist data. The title is split at its first hyphen, and each half is trimmed and
 * HTML-decoded.
 */
package com.calravel.pra.player;

import android.text.Html;
import android.util.Pair;

import com.google.common.base.Strings;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource;
import com.calravel.pma.feature.nowplaying.service.SongInfo;
import com.calravel.utils.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IcyMetadataHelper {
    private static final String TAG = "IcyMetadataHelper";
    private final int mStationId;

    private static final String ICY_TAG_STREAM_TITLE = "StreamTitle";

    public IcyMetadataHelper(final int stationId) {
        mStationId = stationId;
    }

    /**
     * Convenience entry point that builds a one-off helper for the given station.
     */
    public static void searchSongInfo(final String key, final String value, final int stationId) {
        new IcyMetadataHelper(stationId).handleIcyMetadata(key, value);
    }

    public void handleIcyMetadata(final String key, final String value) {
        SongInfo songInfo = new SongInfo();
        // Only StreamTitle keys, matched ignoring case, fill in the SongInfo; for any other key
        // nothing is set here.
        if (ICY_TAG_STREAM_TITLE.equalsIgnoreCase(key)) {
            final String decodedValue = Strings.nullToEmpty(value).trim();
            final Pair artistTitle = parse(decodedValue);
            // programName keeps the raw value, while the artist and track come from the trimmed
            // text.
            songInfo.programName = value;
            songInfo.artistName = (String) artistTitle.first;
            songInfo.trackName = (String) artistTitle.second;
        }

        // A title with no hyphen still has a track, so it is added with an empty artist; an empty
        // title yields two empty names and is not added.
        if (LangUtils.isNotEmpty(songInfo.artistName) ||
                LangUtils.isNotEmpty(songInfo.trackName)) {
            PlaylistDatasource.addSong(mStationId, songInfo);
        }
    }

    /**
     * Splits a value like 'artistName - songTitle' into artist and title.
     */
    private static Pair<String, String> parse(final String value) {
        LogUtils.v(TAG, "parse() called with: value = [" + value + "]");
        String artistName, songTitle;
        Pair<String, String> result;
        // The lazy first group stops at the first hyphen, so "A - B - C" gives artist "A" and
        // title "B - C" after trimming.
        final Pattern pattern = Pattern.compile("(.*?)-(.*)");
        final Matcher matcher = pattern.matcher(value);
        if (matcher.find()) {
            artistName = matcher.group(1);
            songTitle = matcher.group(2);
            result = Pair.create(encode(artistName), encode(songTitle));
        } else {
            // Without a hyphen, the whole trimmed value becomes the title, with no HTML decoding.
            result = Pair.create("", value);
        }
        LogUtils.v(TAG, "parse() returned: " + result);

        return result;
    }

    private static String encode(final String s) {
        LogUtils.v(TAG, "encode() called with: s = [" + s + "]");
        // Html.fromHtml decodes entities and drops tags; for example, "Tom &amp; Jerry" becomes
        // "Tom & Jerry".
        return Html.fromHtml(Strings.nullToEmpty(s).trim()).toString();
    }
}
