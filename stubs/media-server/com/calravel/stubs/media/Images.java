/*
 * Part of the media stand-in (MediaServer): the station's images (logos, channel logos, banners, thumbnails, album
 * art), which it makes as small PNGs.
 *
 *   GET /images/<name>.png        a PNG of the size the name ends with ("-320x50"), else of ?w=&h=, else 120x120;
 *                                 its colours come from the name, so each image differs from the others
 */
package com.calravel.stubs.media;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Images {
    private static final Pattern SIZE = Pattern.compile(".*-(\\d{1,4})x(\\d{1,4})\\.png");
    private static final int MAX = 2000;

    private Images() {
    }

    static void register(HttpServer http) {
        http.createContext("/images/", Images::handle);
    }

    private static void handle(HttpExchange ex) throws IOException {
        final String path = ex.getRequestURI().getPath();
        if (!path.endsWith(".png")) {
            Served.notFound(ex);
            return;
        }
        final Map<String, String> q = Served.query(ex);
        final Matcher m = SIZE.matcher(path);
        final int width = m.matches() ? Integer.parseInt(m.group(1)) : size(q.get("w"));
        final int height = m.matches() ? Integer.parseInt(m.group(2)) : size(q.get("h"));
        if (width < 1 || height < 1 || width > MAX || height > MAX) {
            Served.send(ex, 400, "text/plain", "Bad size " + width + "x" + height);
            return;
        }
        Served.send(ex, 200, "image/png", png(path, width, height));
    }

    private static int size(String value) {
        return value == null ? 120 : Integer.parseInt(value);
    }

    /** A diagonal gradient between two colours taken from the name. */
    static byte[] png(String name, int width, int height) throws IOException {
        final int hash = name.hashCode();
        final int from = hash & 0xffffff;
        final int to = ~hash & 0xffffff;
        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                final float t = (x + y) / (float) Math.max(1, width + height - 2);
                image.setRGB(x, y, mix(from, to, t, 16) | mix(from, to, t, 8) | mix(from, to, t, 0));
            }
        }
        return encode(image);
    }

    static byte[] encode(BufferedImage image) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static int mix(int from, int to, float t, int shift) {
        final int a = (from >> shift) & 0xff;
        final int b = (to >> shift) & 0xff;
        return Math.round(a + (b - a) * t) << shift;
    }
}
