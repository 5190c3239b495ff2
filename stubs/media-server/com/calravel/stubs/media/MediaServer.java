/*
 * Stands in for the station's own media hosts and the outside media services the app names, which cannot be
 * reached from here: one server for the stations' streams, on-demand files, video, feeds, images and now-playing
 * feeds, and for the hosts the code names (the iTunes search, the image resizer, Vimeo, Triton), which the
 * setting media.host points here.
 *
 * Its parts register their paths in the constructor. The data it serves names the server's own address with the
 * placeholder {host}, filled in when it serves; the RBM stand-in's data names it as {media}.
 *
 * Plain JDK (com.sun.net.httpserver), listening on 127.0.0.1 only. Start it from the project folder, after a build:
 *   java -cp target/test-classes com.calravel.stubs.media.MediaServer [port]        (default: a free port)
 * and point the app at it with the setting -Dmedia.host=http://127.0.0.1:PORT .
 */
package com.calravel.stubs.media;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MediaServer {

    /** The app's setting that points the media hosts at a server. */
    public static final String HOST_PROPERTY = "media.host";

    private final HttpServer http;
    private static String sharedUrl;

    private MediaServer(HttpServer http) {
        this.http = http;
        Streams.register(http);
        Vimeo.register(http);
        Triton.register(http);
        Feeds.register(http);
        Images.register(http);
        NowPlaying.register(http);
        ITunes.register(http);
        Resizer.register(http);
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public static MediaServer start(int port) throws IOException {
        final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final MediaServer server = new MediaServer(http);
        // a thread a request: a stream stays open, and a request may wait on another (the resizer fetches an image)
        http.setExecutor(Executors.newCachedThreadPool(task -> {
            final Thread thread = new Thread(task, "media-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        final MediaServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Media stand-in listening at " + server.url());
    }

    /** The base url, e.g. http://127.0.0.1:8091 */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * The stand-in the tests of this JVM share: the one at the setting {@value #HOST_PROPERTY} when it names a port
     * of 127.0.0.1 (started here unless it is already listening), else one on a free port, which the setting is
     * then set to. Returns its base url.
     */
    public static synchronized String shared() throws IOException {
        if (sharedUrl == null) {
            final String host = System.getProperty(HOST_PROPERTY);
            final Matcher m = host != null ? Pattern.compile("http://127\\.0\\.0\\.1:(\\d+)/?").matcher(host) : null;
            if (m != null && m.matches()) {
                try {
                    start(Integer.parseInt(m.group(1)));
                } catch (BindException alreadyListening) {
                    // started by another class loader of this JVM (or by hand): use it
                }
                sharedUrl = "http://127.0.0.1:" + m.group(1);
            } else {
                sharedUrl = start(0).url();
                System.setProperty(HOST_PROPERTY, sharedUrl);
            }
        }
        return sharedUrl;
    }
}
