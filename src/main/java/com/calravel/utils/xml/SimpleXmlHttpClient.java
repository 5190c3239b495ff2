package com.calravel.utils.xml;

import android.util.Log;

import androidx.annotation.Nullable;

import com.solvevia.connection.http.Httpx;
import com.google.common.io.Closeables;

import java.io.IOException;
import java.io.Reader;
import java.net.URISyntaxException;
import java.util.List;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

public class SimpleXmlHttpClient {
    private static final String TAG = SimpleXmlHttpClient.class.getSimpleName();

    @Nullable
    public static <T> T doRequest(Class<T> tClass, String url) {
        // consider using static Serializer
        Persister serializer = new Persister(new AnnotationStrategy());
        Reader input = null;
        try {
            input = Httpx.get(url).charStream();
            return serializer.read(tClass, input);
        } catch (IOException error) {
            Log.i(TAG, "Can't load url: " + url, error);
        } catch (URISyntaxException error) {
            Log.w(TAG, "Wrong url: " + url, error);
        } catch (Exception error) {
            Log.w(TAG, "Parser error: " + url, error);
        } finally {
            Closeables.closeQuietly(input);
        }
        return null;
    }

    public static <T> List<T> doRequestForList(Class<? extends ListResponse<T>> tClass, String url) {
        ListResponse<T> response = doRequest(tClass, url);
        return ListResponse.extract(response);
    }
}
