package com.solvevia.connection.http;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import okhttp3.Response;

/**
 * Resolves where a URL finally leads by sending a HEAD request through Httpx in a background task.
 * The URL of the response's request is the one reached after OkHttp follows redirects.
 */
public class RedirectionChecker {

    private static final String TAG = "RedirectionChecker";

    public static class UrlCheckAsync extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String[] urls) {
            // Only the first URL passed to execute is used.
            Log.i(TAG, "UrlCheckAsync#doInBackground: " + urls[0]);

            try {
                Response response = Httpx.request(urls[0]).head().execute();

                String returnedUrl = response.request().url().toString();

                // Closed before returning because only the final URL is needed, not the body.
                response.close();

                return returnedUrl;
            } catch (IOException e) {
                // On a network failure the input URL comes back unchanged, so callers always
                // receive a usable URL.
                return urls[0];
            }
        }
    }
}
