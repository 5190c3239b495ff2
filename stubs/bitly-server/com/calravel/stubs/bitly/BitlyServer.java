/*
 * Stands in for Bitly's link shortener (api-ssl.bitly.com), which cannot be reached from here. The setting
 * bitly.host points the app's Bitly host here.
 *
 *   POST /v4/shorten      header "Authorization: Bearer <token>", JSON {"long_url": ...}: a short link on this
 *                         server ({"link", "id", "long_url"}); the same long url keeps its link
 *   GET  /{id}            redirects (301) to the long url of the short link
 *
 * It accepts the one access token below, which the app's resources name (bitly_generic_access_token).
 * Plain JDK (com.sun.net.httpserver), listening on 127.0.0.1 only. Start it from the project folder, after a build:
 *   java -cp target/test-classes com.calravel.stubs.bitly.BitlyServer [port]        (default: a free port)
 * and point the app at it with the setting -Dbitly.host=http://127.0.0.1:PORT .
 */
package com.calravel.stubs.bitly;

import com.calravel.stubs.rbm.RbmServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BitlyServer {

    /** The app's setting that points the Bitly host at a server. */
    public static final String HOST_PROPERTY = "bitly.host";
    /** The access token of the station's account. */
    public static final String TOKEN = "bitly-stand-in-token";

    private static final String DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final Pattern LONG_URL = Pattern.compile("\"long_url\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final HttpServer http;
    private final Map<String, String> links = new LinkedHashMap<>(); // id -> long url

    private BitlyServer(HttpServer http) {
        this.http = http;
        http.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public static BitlyServer start(int port) throws IOException {
        final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final BitlyServer server = new BitlyServer(http);
        http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        final BitlyServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Bitly stand-in listening at " + server.url());
    }

    /** The base url, e.g. http://127.0.0.1:8094 */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The stand-in the tests of this JVM share, at the setting {@value #HOST_PROPERTY} (as the RBM stand-in's). */
    public static String shared() throws IOException {
        return RbmServer.shared(HOST_PROPERTY, port -> start(port).url());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        final String path = ex.getRequestURI().getPath();
        int status;
        String body;
        if (path.equals("/v4/shorten") && ex.getRequestMethod().equals("POST")) {
            final Matcher longUrl = LONG_URL.matcher(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Only this one fixed token passes here, while Bitly itself accepts the token of any
            // account.
            if (!("Bearer " + TOKEN).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                status = 403;
                body = "{\"message\":\"FORBIDDEN\",\"description\":\"Invalid access token\"}";
            } else if (!longUrl.find() || !isHttpUrl(unescape(longUrl.group(1)))) {
                status = 400;
                body = "{\"message\":\"INVALID_ARG_LONG_URL\"}";
            } else {
                final String url = unescape(longUrl.group(1));
                String id = null;
                for (Map.Entry<String, String> link : links.entrySet()) {
                    if (link.getValue().equals(url)) id = link.getKey();
                }
                if (id == null) {
                    id = shortId(links.size() + 1);
                    links.put(id, url);
                }
                status = 200;
                // The answer has only link, id and long_url, while Bitly's own answer carries more
                // fields, such as created_at.
                body = "{\"link\":\"" + url() + "/" + id + "\",\"id\":\"" + url().substring("http://".length()) + "/" + id
                        + "\",\"long_url\":\"" + longUrl.group(1) + "\"}";
            }
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else if (ex.getRequestMethod().equals("GET") && links.containsKey(path.substring(1))) {
            ex.getResponseHeaders().set("Location", links.get(path.substring(1)));
            status = 301;
            body = "";
        } else {
            status = 404;
            body = "{\"message\":\"NOT_FOUND\"}";
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The n-th short id: n in base 62, at least 4 characters. */
    private static String shortId(int n) {
        final StringBuilder id = new StringBuilder();
        for (long rest = n + 62L * 62 * 62; rest > 0; rest /= 62) id.insert(0, DIGITS.charAt((int) (rest % 62)));
        return id.toString();
    }

    private static boolean isHttpUrl(String url) {
        try {
            final String scheme = URI.create(url).getScheme();
            return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The text of a JSON string: its \\uXXXX and \\x escapes read. */
    private static String unescape(String json) {
        final StringBuilder text = new StringBuilder();
        for (int i = 0; i < json.length(); i++) {
            final char c = json.charAt(i);
            if (c == '\\' && i + 1 < json.length() && json.charAt(i + 1) == 'u' && i + 5 < json.length()) {
                text.append((char) Integer.parseInt(json.substring(i + 2, i + 6), 16));
                i += 5;
            } else if (c == '\\' && i + 1 < json.length()) {
                text.append(json.charAt(++i));
            } else {
                text.append(c);
            }
        }
        return text.toString();
    }
}
