/*
 * Part of the media stand-in (MediaServer): the iTunes search the app asks for album art (utils.FetchArtworkUrlTask,
 * https://itunes.apple.com/search, pointed here by the setting media.host). It searches the songs of songs.xml.
 *
 *   GET /search?media=music&term=<words>&limit=<n>    {"resultCount": n, "results": [{"artistName", "trackName",
 *        "collectionName", "artworkUrl100"}]}: the songs whose artist, title, album and composer hold every word;
 *        the art is an image of this server, 100x100 as the name says
 */
package com.calravel.stubs.media;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;

final class ITunes {

    private ITunes() {
    }

    static void register(HttpServer http) {
        http.createContext("/search", ITunes::handle);
    }

    private static void handle(HttpExchange ex) throws IOException {
        final Map<String, String> q = Served.query(ex);
        final String[] words = q.getOrDefault("term", "").toLowerCase(Locale.US).trim().split("\\s+");
        // limit has no upper bound here; the iTunes search takes 1 to 200.
        final int limit = Integer.parseInt(q.getOrDefault("limit", "50"));
        final List<String> results = new ArrayList<>();
        for (Element song : NowPlaying.SONGS) {
            // Here a media other than music, or none, gives no results; the iTunes search defaults
            // to all media.
            if (!"music".equals(q.get("media")) || words[0].isEmpty() || results.size() >= limit) break;
            final String all = String.join(" ", song.getAttribute("artist"), song.getAttribute("title"),
                    song.getAttribute("album"), song.getAttribute("composer")).toLowerCase(Locale.US);
            boolean found = true;
            for (String word : words) found &= all.contains(word);
            if (!found) continue;
            final String art = Served.host(ex) + "/images/art/" + (song.getAttribute("artist") + " " + song.getAttribute("album"))
                    .toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-") + "-100x100.png";
            results.add("{\"wrapperType\": \"track\", \"kind\": \"song\", \"artistName\": " + quote(song.getAttribute("artist"))
                    + ", \"trackName\": " + quote(song.getAttribute("title")) + ", \"collectionName\": "
                    + quote(song.getAttribute("album")) + ", \"artworkUrl100\": " + quote(art) + "}");
        }
        Served.send(ex, 200, "text/javascript; charset=utf-8",
                "{\"resultCount\": " + results.size() + ", \"results\": [" + String.join(", ", results) + "]}");
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
