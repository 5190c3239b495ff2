/*
 * Stand-in for Firebase Performance Monitoring's URL wrapper (firebase-perf is not served). It measures
 * nothing: it hands the request on to java.net.URL.
 */
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {

    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
