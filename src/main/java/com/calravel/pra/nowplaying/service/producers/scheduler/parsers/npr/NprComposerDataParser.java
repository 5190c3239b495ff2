/*
 * Turns a now-playing JSON payload into at most one SongInfo. The song object is looked up at the
 * top level or under onNow, and its fields are copied into a new SongInfo. When neither location
 * holds a song the stream is empty, and malformed JSON propagates out of parse as a JSONException.
 */
package com.calravel.pra.nowplaying.service.producers.scheduler.parsers.npr;

import androidx.annotation.Nullable;

import com.solvevia.lang.LangUtils;
import com.annimon.stream.Stream;
import com.calravel.pra.nowplaying.service.SongInfo;
import com.calravel.pra.nowplaying.service.producers.scheduler.parsers.Parser;

import org.json.JSONException;
import org.json.JSONObject;

public class NprComposerDataParser implements Parser<String> {

    @Override
    public Stream<SongInfo> parse(String data) throws JSONException {
        // Stream.ofNullable turns the null returned for a payload without a song into an empty
        // stream rather than a stream holding null.
        return Stream.ofNullable(parseAsJson(data));
    }

    @Nullable
    private static SongInfo parseAsJson(String data) throws JSONException {
        JSONObject json = new JSONObject(data);

        JSONObject songElement = json.optJSONObject("song");

        if (songElement == null) {
            // unwrap "onNow" element and retry
            JSONObject onNowElement = json.optJSONObject("onNow");
            if (onNowElement == null) {
                // nothing to do here
                return null;
            }
            songElement = onNowElement.optJSONObject("song");
            if (songElement == null) {
                // still nothing
                return null;
            }
        }
        return parseSongInfoJson(new SongInfo(), songElement);
    }

    /**
     * Each field is read with its current value as the default, so a missing key keeps what
     * songInfo already held, and every result is trimmed.
     */
    private static SongInfo parseSongInfoJson(SongInfo songInfo, JSONObject song) {
        songInfo.artistName    = LangUtils.optString(song, "artistName",     songInfo.artistName).trim();
        songInfo.composerName  = LangUtils.optString(song, "composerName",   songInfo.composerName).trim();
        songInfo.trackName     = LangUtils.optString(song, "trackName",      songInfo.trackName).trim();
        songInfo.collectionName= LangUtils.optString(song, "collectionName", songInfo.collectionName).trim();
        songInfo.conductor     = LangUtils.optString(song, "conductor",      songInfo.conductor).trim();
        songInfo.trackNumber   = LangUtils.optString(song, "trackNumber",    songInfo.trackNumber).trim();
        songInfo.ensembles     = LangUtils.optString(song, "ensembles",      songInfo.ensembles).trim();
        songInfo.copyright     = LangUtils.optString(song, "copyright",      songInfo.copyright).trim();
        songInfo.thumbnailUrl  = LangUtils.optString(song, "imgURL",         songInfo.thumbnailUrl).trim();

        // The thumbnail falls back in the order imgURL, artworkUrl400, artworkUrl100, and each
        // later key is tried only while the earlier result is empty. A song that has only
        // artworkUrl100 ends up using that.
        if (LangUtils.isEmpty(songInfo.thumbnailUrl)) {
            songInfo.thumbnailUrl  = LangUtils.optString(song, "artworkUrl400",     songInfo.thumbnailUrl).trim();
        }

        if (LangUtils.isEmpty(songInfo.thumbnailUrl)) {
            songInfo.thumbnailUrl  = LangUtils.optString(song, "artworkUrl100",     songInfo.thumbnailUrl).trim();
        }

        // Purchase links are read only when the song has a buy entry; otherwise the three URL
        // fields keep their prior values.
        if (song.has("buy")) {
            JSONObject buy = song.optJSONObject("buy");
            songInfo.itunesUrl = LangUtils.optString(buy, "itunes", songInfo.itunesUrl).trim();
            songInfo.amazonUrl = LangUtils.optString(buy, "amazon", songInfo.amazonUrl).trim();
            songInfo.arkivUrl  = LangUtils.optString(buy, "arkiv" , songInfo.arkivUrl ).trim();
        }
        return songInfo;
    }
}
