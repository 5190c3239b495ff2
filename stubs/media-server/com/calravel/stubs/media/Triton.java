/*
 * Part of the media stand-in (MediaServer): Triton Digital's live stream provisioning, the sideband metadata of
 * its streams and its ads (an ad service, a plain stand-in), whose host the setting media.host points here
 * (pma.triton.app.TritonImpl).
 *
 *   GET /api/livestream?mount=&version=&transports=   provisioning (XML): the mount, served by this server,
 *                                                     with its sideband metadata on
 *   GET /triton/{mount}_SC?sbmid=&banners=&lsid=      the mount's live stream (AAC; ICY metadata when asked)
 *   GET /triton/{mount}/metadata?sbmid=&banners=      sideband metadata, server-sent events: after CUE_DELAY_MS
 *                                                     an ad cue whose ad_vast_url names the VAST below
 *   GET /triton/vast/{adId}.xml                       the ad (VAST) with an HTML companion banner
 */
package com.calravel.stubs.media;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Triton {

    static final int CUE_DELAY_MS = 1500;
    static final String AD_ID = "4711";

    private static final String PROVISIONING = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<live_stream_config version=\"1.9\"><mountpoints><mountpoint>"
            + "<status><status-code>200</status-code><status-message>OK</status-message></status>"
            + "<transports><transport>http</transport></transports>"
            + "<metadata><sse-sideband enabled=\"true\" streamSuffix=\"_SC\" metadataSuffix=\"/metadata\"/></metadata>"
            + "<servers><server sid=\"1\"><ip>{ip}</ip><ports><port type=\"http\">{port}</port></ports></server></servers>"
            + "<mount>triton/{mount}</mount><format>FLV</format><bitrate>64000</bitrate>"
            + "<media-format container=\"adts\" cuepoints=\"andoxml\" trackScheme=\"audio\">"
            + "<audio index=\"0\" samplerate=\"48000\" codec=\"aac\" bitrate=\"64000\" channels=\"2\"/></media-format>"
            + "</mountpoint></mountpoints></live_stream_config>";
    private static final String CUE = "{\"type\":\"ad\",\"name\":\"ad\",\"parameters\":{\"ad_id\":\"" + AD_ID + "\","
            + "\"ad_type\":\"endpoint\",\"ad_url\":\"{host}/triton/vast/" + AD_ID + ".xml\","
            + "\"ad_vast_url\":\"{host}/triton/vast/" + AD_ID + ".xml\",\"cue_time_duration\":30000}}";
    private static final String VAST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<VAST version=\"3.0\"><Ad id=\"{id}\"><InLine><AdSystem>Triton stand-in</AdSystem>"
            + "<AdTitle>Jazz Bee sponsor</AdTitle><Impression><![CDATA[{host}/triton/vast/{id}/impression]]></Impression>"
            + "<Creatives><Creative><CompanionAds><Companion width=\"300\" height=\"250\"><HTMLResource><![CDATA["
            + "<div class=\"triton-companion\">Jazz Bee is sponsored by Newark Arts</div>"
            + "<img src=\"{host}/media/triton-{id}.png\" width=\"300\" height=\"250\"/>"
            + "]]></HTMLResource></Companion></CompanionAds></Creative></Creatives></InLine></Ad></VAST>";

    private Triton() {
    }

    static void register(HttpServer http) {
        http.createContext("/api/livestream", Triton::provisioning);
        http.createContext("/triton/", Triton::triton);
    }

    private static void provisioning(HttpExchange ex) throws IOException {
        final String query = ex.getRequestURI().getRawQuery();
        // Only mount is read. version and transports are ignored, and the answer always offers
        // plain http.
        final Matcher m = query == null ? null : Pattern.compile("(?:^|&)mount=([-\\w~%]+)").matcher(query);
        if (m == null || !m.find()) {
            Streams.send(ex, 400, "text/plain", "mount missing".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // This names the address the request reached, while the cue and the VAST always name
        // 127.0.0.1.
        final String xml = PROVISIONING.replace("{ip}", ex.getLocalAddress().getAddress().getHostAddress())
                .replace("{port}", String.valueOf(ex.getLocalAddress().getPort()))
                .replace("{mount}", URLDecoder.decode(m.group(1), StandardCharsets.UTF_8.name()));
        Streams.send(ex, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void triton(HttpExchange ex) throws IOException {
        final String path = ex.getRequestURI().getPath();
        final String host = "http://127.0.0.1:" + ex.getLocalAddress().getPort();
        Matcher m;
        if ((m = Pattern.compile("/triton/vast/(\\w+)\\.xml").matcher(path)).matches()) {
            Streams.send(ex, 200, "application/xml",
                    VAST.replace("{id}", m.group(1)).replace("{host}", host).getBytes(StandardCharsets.UTF_8));
        } else if (Pattern.compile("/triton/\\w+/metadata").matcher(path).matches()) {
            sideband(ex, CUE.replace("{host}", host));
        } else if (Pattern.compile("/triton/\\w+_SC").matcher(path).matches()) {
            Streams.live(ex, Streams.Codec.AAC);
        } else {
            Streams.send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** Server-sent events: the cue after a while, then the stream stays open (with comments) until the client goes. */
    private static void sideband(HttpExchange ex, String cue) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/event-stream");
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            // Each connection gets exactly one cue, and sbmid and banners are ignored. The ":"
            // lines that follow are event-stream comments, which clients skip.
            Thread.sleep(CUE_DELAY_MS);
            out.write(("data: " + cue + "\n\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            while (true) {
                Thread.sleep(5000);
                out.write(":\n".getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException | InterruptedException gone) {
            // the client closed the event stream
        }
    }
}
