/*
 * Turns one JSON text payload into at most one SongInfo. The song object is read from the root
 * "song" key or, failing that, from "onNow.song", and its string fields are copied onto a new
 * SongInfo. Malformed JSON surfaces as a JSONException from parse.
 */
package com.calravel.pma.feature.nowplaying.service.producers.scheduler.parsers.npr;

import com.annimon.stream.Stream;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.feature.nowplaying.service.SongInfo;
import com.calravel.pma.feature.nowplaying.service.producers.scheduler.parsers.Parser;

import org.json.JSONException;
import org.json.JSONObject;

public class NprComposerDataParser implements Parser<String> {

    @Override
    public Stream<SongInfo> parse(String result) throws JSONException {
        // Stream.ofNullable turns the null returned when no song object is found into an empty
        // stream, so callers get either zero items or one.
        return Stream.ofNullable(parseAsJson(result));
    }

    private static SongInfo parseAsJson(String result) throws JSONException {
        JSONObject root = new JSONObject(result);
        // A top-level "song" object takes priority; "onNow.song" is read only when "song" is
        // absent or is not an object.
        JSONObject song = root.optJSONObject("song");
        if (song == null) {
            JSONObject onNow = root.optJSONObject("onNow");
            if (onNow == null) {
                return null;
            }
            song = onNow.optJSONObject("song");
            if (song == null) {
                return null;
            }
        }
        return parseSongInfoJson(new SongInfo(), song);
    }

    private static SongInfo parseSongInfoJson(SongInfo si, JSONObject root) {
        // A missing key keeps the SongInfo's current value, which here is its default, because the
        // instance was just created; each value that is read is trimmed.
        si.artistName = LangUtils.optString(root, "artistName", si.artistName).trim();
        si.composerName= LangUtils.optString(root, "composerName", si.composerName).trim();
        si.trackName = LangUtils.optString(root, "trackName", si.trackName).trim();
        si.collectionName = LangUtils.optString(root, "collectionName", si.collectionName).trim();
        si.conductor = LangUtils.optString(root, "conductor", si.conductor).trim();
        si.trackNumber = LangUtils.optString(root, "trackNumber", si.trackNumber).trim();
        si.ensembles = LangUtils.optString(root, "ensembles", si.ensembles).trim();
        si.copyright = LangUtils.optString(root, "copyright", si.copyright).trim();

        // Thumbnail order is "imgURL", then "artworkUrl400", then "artworkUrl100", and a later key
        // is tried only while the result is empty. For example, an imgURL of "" with an
        // artworkUrl400 of "a.jpg" gives "a.jpg".
        si.thumbnailUrl = LangUtils.optString(root, "imgURL", si.thumbnailUrl).trim();
        if (LangUtils.isEmpty(si.thumbnailUrl)) {
            si.thumbnailUrl = LangUtils.optString(root, "artworkUrl400", si.thumbnailUrl).trim();
        }
        if (LangUtils.isEmpty(si.thumbnailUrl)) {
            si.thumbnailUrl = LangUtils.optString(root, "artworkUrl100", si.thumbnailUrl).trim();
        }

        // Store links are read only when a "buy" key exists; keys missing inside it keep the
        // earlier link values.
        if (root.has("buy")) {
            JSONObject buy = root.optJSONObject("buy");
            si.itunesUrl = LangUtils.optString(buy, "itunes", si.itunesUrl).trim();
            si.amazonUrl = LangUtils.optString(buy, "amazon", si.amazonUrl).trim();
            si.arkivUrl = LangUtils.optString(buy, "arkiv", si.arkivUrl).trim();
        }

        return si;
    }

}
