/*
 * Part of the media stand-in (MediaServer): the stations' now-playing feeds, in each format the app reads
 * (Station.display-live-stream-format), from its own changing song list (songs.xml beside this file).
 *
 * Each station's list plays the songs of songs.xml back to back through the station's day (?offset= hours from UTC,
 * default 0), from a start of its own (taken from its name), so the song on now changes as time
 * goes on and differs between stations.
 *
 *   GET /nowplaying/<station>/composer.json   NPR Composer ("NPR Composer HTML Widget"): {"onNow": {"song": {...}}}
 *   GET /nowplaying/<station>/now.xml         the song on now as XML ("xmlLiveMap")
 *   GET /nowplaying/<station>/now.json        the song on now as JSON ("jsonLiveMap")
 *   GET /nowplaying/<station>/day.xml         today's songs with their times as XML ("xmlLiveMapDaily")
 *   GET /nowplaying/<station>/day.json        today's songs with their times as JSON ("jsonLiveMapDaily")
 * The element and field names are those the stations' display-live-stream-mapping in the RBM data names.
 */
package com.calravel.stubs.media;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.w3c.dom.Element;

final class NowPlaying {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'00:00:00");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    static final List<Element> SONGS = Served.children(Served.load("songs.xml"), "song");

    private NowPlaying() {
    }

    static void register(HttpServer http) {
        http.createContext("/nowplaying/", NowPlaying::handle);
    }

    /** A song of the list with the time it plays (station's local time). */
    private static final class Played {
        final Element song;
        final LocalDateTime start;
        final LocalDateTime end;

        Played(Element song, LocalDateTime start, LocalDateTime end) {
            this.song = song;
            this.start = start;
            this.end = end;
        }

        String get(String name) {
            return song.getAttribute(name);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        final String[] path = ex.getRequestURI().getPath().substring("/nowplaying/".length()).split("/");
        final String offset = Served.query(ex).getOrDefault("offset", "0");
        if (path.length != 2) {
            Served.notFound(ex);
            return;
        }
        final LocalDateTime now = LocalDateTime.now(ZoneOffset.ofHours(Integer.parseInt(offset)));
        final List<Played> day = day(path[0], now);
        Played current = day.get(day.size() - 1);
        for (Played played : day) {
            if (!now.isBefore(played.start) && now.isBefore(played.end)) current = played;
        }
        final String json = "application/json; charset=utf-8";
        final String xml = "application/xml; charset=utf-8";
        switch (path[1]) {
            case "composer.json":
                Served.send(ex, 200, json, "{\"onNow\": {\"song\": {" + field("artistName", current.get("artist")) + ", "
                        + field("trackName", current.get("title")) + ", " + field("collectionName", current.get("album")) + ", "
                        + field("composerName", current.get("composer")) + ", " + field("_start_time", current.start.format(TIME)) + "}}}");
                break;
            case "now.xml":
                Served.send(ex, 200, xml, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><nowplaying>" + songXml(current) + "</nowplaying>");
                break;
            case "now.json":
                Served.send(ex, 200, json, "{\"now\": " + songJson(current) + "}");
                break;
            case "day.xml":
                final StringBuilder items = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><playlist>");
                for (Played played : day) items.append(songXml(played));
                Served.send(ex, 200, xml, items.append("</playlist>").toString());
                break;
            case "day.json":
                final List<String> songs = new ArrayList<>();
                for (Played played : day) songs.add(songJson(played));
                Served.send(ex, 200, json, "{\"playlist\": {\"items\": [" + String.join(", ", songs) + "]}}");
                break;
            default:
                Served.notFound(ex);
        }
    }

    /** The songs of the station's day, from its midnight to the next. */
    private static List<Played> day(String station, LocalDateTime now) {
        final List<Played> day = new ArrayList<>();
        final LocalDateTime midnight = now.toLocalDate().atStartOfDay();
        final LocalDateTime next = midnight.plusDays(1);
        int cycle = 0;
        for (Element song : SONGS) cycle += Integer.parseInt(song.getAttribute("seconds"));
        LocalDateTime start = midnight.minusSeconds(new Random(station.hashCode()).nextInt(cycle));
        for (int i = 0; start.isBefore(next); i++) {
            final Element song = SONGS.get(i % SONGS.size());
            final LocalDateTime end = start.plusSeconds(Long.parseLong(song.getAttribute("seconds")));
            if (end.isAfter(midnight)) {
                day.add(new Played(song, start.isBefore(midnight) ? midnight : start, end.isAfter(next) ? next.minusSeconds(1) : end));
            }
            start = end;
        }
        return day;
    }

    private static String songXml(Played played) {
        return "<song><artist>" + Served.escape(played.get("artist")) + "</artist><title>" + Served.escape(played.get("title"))
                + "</title><album>" + Served.escape(played.get("album")) + "</album><composer>" + Served.escape(played.get("composer"))
                + "</composer><date>" + played.start.format(DAY) + "</date><start>" + played.start.format(TIME)
                + "</start><end>" + played.end.format(TIME) + "</end></song>";
    }

    private static String songJson(Played played) {
        return "{\"artist\": {" + field("name", played.get("artist")) + "}, " + field("title", played.get("title")) + ", "
                + field("album", played.get("album")) + ", " + field("composer", played.get("composer")) + ", "
                + field("date", played.start.format(DAY)) + ", " + field("start", played.start.format(TIME)) + ", "
                + field("end", played.end.format(TIME)) + "}";
    }

    private static String field(String name, String value) {
        return "\"" + name + "\": \"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
