package com.calravel.pra.urlshortener.bitly;

import com.calravel.commons.connection.http.Httpx;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Response;

/**
 * Shortens links with Bitly's API, with the generic access token of the station's account.
 */
public class BitlyUrlShortener {
    /** The setting {@code bitly.host} points the Bitly host at another server (e.g. the stand-in in stubs/bitly-server). */
    private static final String SHORTEN_URL = System.getProperty("bitly.host", "https://api-ssl.bitly.com") + "/v4/shorten";

    /**
     * Sent on every request as a Bearer token in the Authorization header.
     */
    private final String accessToken;

    public BitlyUrlShortener(String accessToken) {
        this.accessToken = accessToken;
    }

    public String shorten(String longUrl) throws IOException {
        JsonObject request = new JsonObject();
        request.addProperty("long_url", longUrl);
        // The try block closes the response, so the connection is released even when a failed
        // status throws below.
        try (Response response = Httpx.request(SHORTEN_URL)
                .header("Authorization", "Bearer " + accessToken)
                .post(Httpx.MEDIA_TYPE_JSON, request.toString())
                .execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Bitly answered " + response.code() + " " + response.message());
            }
            // Only the "link" field of Bitly's JSON answer is returned.
            return JsonParser.parseString(response.body().string()).getAsJsonObject().get("link").getAsString();
        }
    }
}
