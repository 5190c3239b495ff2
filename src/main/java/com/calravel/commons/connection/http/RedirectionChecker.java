/*
 * Finds where a URL finally leads by sending a HEAD request on an AsyncTask background thread and
 * returning the URL of the request that produced the final response.
 */
package com.calravel.commons.connection.http;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import okhttp3.Response;

public class RedirectionChecker {
    private static final String TAG = "RedirectionChecker";

    public static class UrlCheckAsync extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... v) {
            Log.i(TAG, "UrlCheckAsync#doInBackground: " + v[0]);

            try {
                Response response = Httpx.request(v[0]).head().execute();
                String destinationUrl = response.request().url().toString();
                response.close();
                return destinationUrl;
            } catch (IOException e) {
                // On any I/O failure the input URL is returned unchanged, so callers always get a
                // usable string.
                return v[0];
            }
        }
    }
}
