/*
 * Part of the media stand-in (MediaServer): Vimeo's player configuration and its video API, whose hosts
 * (player.vimeo.com, vimeo.com) the setting media.host points here (player.util.Vimeo).
 *
 *   GET /video/{id}/config         the player's configuration: the video's files (progressive MP4)
 *   GET /api/v2/video/{id}.json    the video's data with its thumbnails (GET /media/vimeo-{id}.png)
 *
 * Every video (a numeric id) plays the stand-in's video file, /media/sample.mp4.
 */
package com.calravel.stubs.media;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;

final class Vimeo {

    /**
     * Every id gets the same file, a duration of 10 and a title made from its id, unlike Vimeo,
     * which describes each video's own.
     */
    private static final String CONFIG = "{\"video\":{\"id\":{id},\"title\":\"Jazz video {id}\",\"duration\":10},"
            + "\"request\":{\"files\":{\"progressive\":["
            + "{\"profile\":164,\"width\":640,\"height\":360,\"mime\":\"video/mp4\",\"quality\":\"360p\","
            + "\"url\":\"{host}/media/sample.mp4\"}]}}}";
    private static final String VIDEO = "[{\"id\":{id},\"title\":\"Jazz video {id}\",\"duration\":10,"
            + "\"thumbnail_small\":\"{host}/media/vimeo-{id}.png\",\"thumbnail_medium\":\"{host}/media/vimeo-{id}.png\","
            + "\"thumbnail_large\":\"{host}/media/vimeo-{id}.png\"}]";

    private Vimeo() {
    }

    static void register(HttpServer http) {
        http.createContext("/video/", ex -> answer(ex, "/video/(\\d+)/config", CONFIG));
        http.createContext("/api/v2/video/", ex -> answer(ex, "/api/v2/video/(\\d+)\\.json", VIDEO));
    }

    private static void answer(HttpExchange ex, String path, String template) throws IOException {
        final Matcher m = Streams.match(path, ex);
        if (m != null) {
            final String host = "http://127.0.0.1:" + ex.getLocalAddress().getPort();
            Streams.send(ex, 200, "application/json",
                    template.replace("{id}", m.group(1)).replace("{host}", host).getBytes(StandardCharsets.UTF_8));
        }
    }
}
