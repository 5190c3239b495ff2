package com.calravel.model.impl.web;

import android.net.Uri;
import android.util.Log;

import com.calravel.commons.connection.http.Httpx;
import com.calravel.rbm.data.Segment;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the Facebook feed of a station layout: the posts of a page from the Graph API ({@code data[]}: message,
 * picture, link, created time); each post is a segment.
 */
public final class FacebookClient {

    private static final String TAG = "FacebookClient";
    private static final String GRAPH_URL = "https://graph.facebook.com/";

    private FacebookClient() {
    }

    /** The posts of a Graph API feed url that carries its access token. */
    public static ArrayList<Segment> requestFacebookFeed(String graphUrl) {
        // Never throws on network or JSON errors; posts read before an error are kept, and a
        // failure gives an empty list.
        final ArrayList<Segment> segments = new ArrayList<>();
        try {
            final JSONArray posts = new JSONObject(Httpx.getString(graphUrl)).optJSONArray("data");
            // No data array gives an empty list.
            for (int i = 0; posts != null && i < posts.length(); i++) {
                segments.add(toSegment(posts.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            Log.w(TAG, "Can't read Facebook feed " + graphUrl, e);
        }
        return segments;
    }

    /**
     * The posts of a page given by its facebook.com address (www.facebook.com/PAGE[?access_token=...]): read from
     * the page's Graph API feed, with the token of the address when it has one.
     */
    public static ArrayList<Segment> getSegments(String pageUrl) {
        final Uri page = Uri.parse(pageUrl);
        final String name = page.getPathSegments().isEmpty() ? "" : page.getPathSegments().get(0);
        final Uri.Builder graph = Uri.parse(GRAPH_URL + name + "/posts").buildUpon()
                .appendQueryParameter("fields", "message,full_picture,permalink_url,created_time");
        final String token = page.getQueryParameter("access_token");
        if (token != null) graph.appendQueryParameter("access_token", token);
        return requestFacebookFeed(graph.build().toString());
    }

    private static Segment toSegment(JSONObject post) {
        final Segment segment = new Segment();
        // A post without a message uses its story, then an empty string.
        final String message = post.optString("message", post.optString("story", ""));
        // The title is the first line: "Hi\nmore" gives "Hi"; both descriptions keep the whole
        // message.
        segment.setTitle(message.split("\n", 2)[0]);
        segment.setShortDescription(message);
        segment.setSegmentDescription(message);
        // The newer full_picture and permalink_url come before the older picture and link.
        segment.setImageUrl(post.optString("full_picture", post.optString("picture", null)));
        segment.setUrl(post.optString("permalink_url", post.optString("link", null)));
        segment.setGuid(post.optString("id", null));
        segment.setDisplayMethod(Segment.DisplayMethod.IN_BROWSER_LINK);
        final String created = post.optString("created_time", null);
        if (created != null) {
            try {
                // A new format each post, since SimpleDateFormat is not thread-safe. Z reads
                // offsets like +0000; a time it can't parse just leaves the air date unset.
                segment.setAirDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(created));
            } catch (ParseException ignored) {
                // no air date
            }
        }
        return segment;
    }
}
