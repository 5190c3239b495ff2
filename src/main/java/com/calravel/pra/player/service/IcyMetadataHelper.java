/*
 * Turns one ICY name/value pair into a SongInfo for a station and stores it through
 * PlaylistDatasource. Only a "StreamTitle" name, in any letter case, is parsed. Its value is split
 * at the first hyphen into artist and track, and each part is trimmed and HTML-decoded. The song
 * is added only when either part is non-empty. searchSongInfo is a one-shot form that builds a
 * throwaway helper per call.
 */
package com.calravel.pra.player.service;

import android.text.Html;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.solvevia.lang.LangUtils;
import com.google.common.base.Strings;
import com.calravel.pra.nowplaying.service.SongInfo;
import com.calravel.utils.LogUtils;
import com.calravel.utils.PlaylistDatasource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IcyMetadataHelper {

    private static final String TAG = "IcyMetadataHelper";

    private static final String ICY_TAG_STREAM_TITLE = "StreamTitle";

    private final int mStationId;

    public IcyMetadataHelper(int stationId) {
        mStationId = stationId;
    }

    public static void searchSongInfo(String name, String song, int stationId) {
        new IcyMetadataHelper(stationId).handleIcyMetadata(name, song);
    }

    public void handleIcyMetadata(String name, String song) {

        SongInfo songInfo = new SongInfo();

        if (ICY_TAG_STREAM_TITLE.equalsIgnoreCase(name)) {
            Pair<String, String> artistAndTrack = parse(Strings.nullToEmpty(song).trim());
            // programName keeps the raw value, untrimmed and possibly null, while the parsed parts
            // come from the trimmed copy.
            songInfo.programName = song;
            songInfo.artistName = artistAndTrack.first;
            songInfo.trackName = artistAndTrack.second;
        }

        // A name other than StreamTitle never sets either field, so nothing is stored. A title of
        // just "-" yields two empty parts and is also skipped.
        if (LangUtils.isNotEmpty(songInfo.artistName) || LangUtils.isNotEmpty(songInfo.trackName)) {
            PlaylistDatasource.addSong(mStationId, songInfo);
        }
    }

    private static Pair<String, String> parse(String value) {
        LogUtils.v(TAG, "parse() called with: value = [" + value + "]");
        // The lazy first group stops at the first hyphen, so "Artist - Song - Live" splits into
        // "Artist " and " Song - Live", which encode then trims.
        final Pattern pattern = Pattern.compile("(.*?)-(.*)");
        final Matcher matcher = pattern.matcher(value);
        final Pair<String, String> result;
        if (matcher.find()) {
            final String artist = matcher.group(1);
            final String track = matcher.group(2);
            result = Pair.create(encode(artist), encode(track));
        }
        else {
            // With no hyphen the whole value becomes the track and the artist is empty; this
            // branch does not HTML-decode the value.
            result = Pair.create("", value);
        }
        LogUtils.v(TAG, "parse() returned: " + result);
        return result;
    }

    private static String encode(@Nullable String s) {
        LogUtils.v(TAG, "encode() called with: s = [" + s + "]");
        // Html.fromHtml turns entities such as "&amp;" into "&" and strips tags before the text is
        // stored.
        return Html.fromHtml(Strings.nullToEmpty(s).trim()).toString();
    }
}
