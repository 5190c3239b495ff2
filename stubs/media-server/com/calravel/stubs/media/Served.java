/*
 * Part of the media stand-in (MediaServer): what its feed, image, now-playing, search and resizer parts share to
 * answer a request: the server's own address (which their data names as {host}), the query, the data files beside
 * this file, and the reply.
 */
package com.calravel.stubs.media;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class Served {
    static final String DATA_PATH = "stubs/media-server/com/calravel/stubs/media/";

    private Served() {
    }

    /** The server's own address as the client reached it, e.g. http://127.0.0.1:8091 */
    static String host(HttpExchange ex) {
        return "http://127.0.0.1:" + ex.getLocalAddress().getPort();
    }

    static Map<String, String> query(HttpExchange ex) {
        final Map<String, String> q = new LinkedHashMap<>();
        final String raw = ex.getRequestURI().getRawQuery();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            final int eq = pair.indexOf('=');
            // A key without '=' maps to "", and a repeated key keeps its last value.
            q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** The root element of a data file beside this file (from the class path, or from the project folder). */
    static Element load(String name) {
        final InputStream resource = Served.class.getResourceAsStream(name);
        try (InputStream in = resource != null ? resource : new java.io.FileInputStream(new File(DATA_PATH + name))) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalStateException("Can't read " + name, e);
        }
    }

    static List<Element> children(Element parent, String name) {
        final List<Element> result = new ArrayList<>();
        final NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node node = nodes.item(i);
            if (node instanceof Element && (name == null || ((Element) node).getTagName().equals(name))) result.add((Element) node);
        }
        return result;
    }

    static String text(Element parent, String name) {
        final List<Element> found = children(parent, name);
        return found.isEmpty() ? "" : found.get(0).getTextContent().trim();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "Not found: " + ex.getRequestURI().getPath());
    }
}
