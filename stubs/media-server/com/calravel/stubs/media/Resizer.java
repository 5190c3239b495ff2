/*
 * Part of the media stand-in (MediaServer): the image resizer the app posts to (pma/common/imageloader/Resizer,
 * https://resize.imagehost.example/resizer/<md5>, pointed here by the setting media.host).
 *
 *   POST /resizer/<md5 of the body>    body: <resize><image>url</image><width/><height/><heightcheck/><justify/></resize>
 *        fetches the image, scales it to width x height and answers it as PNG; 404 when the image can't be had
 *        (the app then shows its alternative image), 400 when the body does not match its md5
 */
package com.calravel.stubs.media;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

final class Resizer {

    private Resizer() {
    }

    static void register(HttpServer http) {
        http.createContext("/resizer/", Resizer::handle);
    }

    private static void handle(HttpExchange ex) throws IOException {
        final byte[] body = ex.getRequestBody().readAllBytes();
        final String key = ex.getRequestURI().getPath().substring("/resizer/".length());
        if (!ex.getRequestMethod().equals("POST") || !key.equalsIgnoreCase(md5(body))) {
            Served.send(ex, 400, "text/plain", "Expected a POST of the resize XML to /resizer/<its md5>");
            return;
        }
        final Element resize;
        try {
            resize = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        } catch (Exception e) {
            Served.send(ex, 400, "text/plain", "Bad XML: " + e);
            return;
        }
        final BufferedImage source;
        try (InputStream in = new URL(Served.text(resize, "image")).openStream()) {
            source = ImageIO.read(in);
        } catch (IOException | IllegalArgumentException e) {
            Served.notFound(ex);
            return;
        }
        if (source == null) {
            Served.notFound(ex);
            return;
        }
        // Only width and height are read. heightcheck and justify in the body change nothing here,
        // and a missing, zero or unparsable size keeps the source's.
        final int width = size(Served.text(resize, "width"), source.getWidth());
        final int height = size(Served.text(resize, "height"), source.getHeight());
        // TYPE_INT_RGB drops any alpha, so every answer is an opaque PNG of exactly width x
        // height.
        final BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        scaled.getGraphics().drawImage(source.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
        Served.send(ex, 200, "image/png", Images.encode(scaled));
    }

    private static int size(String value, int otherwise) {
        try {
            final int size = Integer.parseInt(value);
            return size > 0 ? size : otherwise;
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String md5(byte[] body) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
