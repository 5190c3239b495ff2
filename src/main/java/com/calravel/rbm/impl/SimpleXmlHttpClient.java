/*
 * Fetches a URL over HTTP and parses the body as XML into a given class with the Simple framework,
 * with converter annotations honored through AnnotationStrategy. doRequest throws on failure,
 * doRequestQuietly logs and returns null, and doRequestForList builds on that to return an empty
 * list instead.
 */
package com.calravel.rbm.impl;

import android.util.Log;

import androidx.annotation.Nullable;

import com.calravel.commons.connection.http.Httpx;
import com.google.common.io.Closeables;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

public class SimpleXmlHttpClient {
    private static final String TAG = SimpleXmlHttpClient.class.getSimpleName();

    public static <T> T doRequest(Class<T> tClass, String url) throws Exception {
        // consider using static Serializer
        Persister serializer = new Persister(new AnnotationStrategy());
        Reader input = null;
        try {
            input = Httpx.get(url).charStream();
            return serializer.read(tClass, input);
        } finally {
            // Runs whether parsing succeeded or threw, so the response reader is released on every
            // path.
            Closeables.closeQuietly(input);
        }
    }

    @Nullable
    public static <T> T doRequestQuietly(Class<T> tClass, String url) {
        try {
            return doRequest(tClass, url);
        } catch (IOException error) {
            Log.i(TAG, "Can't load url: " + url, error);
        } catch (Exception error) {
            Log.w(TAG, "Parser error: " + url, error);
        }
        return null;
    }

    public static <T> List<T> doRequestForList(Class<? extends ListResponse<T>> tClass, String url) {
        ListResponse<T> response = doRequestQuietly(tClass, url);
        return ListResponse.extract(response);
    }
}
