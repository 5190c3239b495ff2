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

import com.calravel.stubs.rbm.RbmServer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class MediaServer {

    /** The app's setting that points the media hosts at a server. */
    public static final String HOST_PROPERTY = "media.host";

    private final HttpServer http;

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

    /** The stand-in the tests of this JVM share, at the setting {@value #HOST_PROPERTY} (as the RBM stand-in's). */
    public static String shared() throws IOException {
        return RbmServer.shared(HOST_PROPERTY, port -> start(port).url());
    }
}
