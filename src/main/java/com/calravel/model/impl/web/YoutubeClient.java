/*
 * Downloads a JSON list of YouTube videos and turns each usable item into a segment linking to its
 * watch page. parseYouTubeFeed fetches the feed and loops over it. toSegment maps one item, with
 * videoId finding the id in whichever item shape is present and thumbnail picking the image. A
 * download or parse failure stops the loop and returns whatever was collected before it.
 */
package com.calravel.model.impl.web;

import android.util.Log;

import com.calravel.commons.connection.http.Httpx;
import com.calravel.rbm.data.Segment;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a YouTube feed of a station layout: a YouTube Data API v3 list (playlist items, search results, videos)
 * or a "youtubecombiner.json" of the same shape ({@code items[].snippet}); each video is a segment.
 */
public final class YoutubeClient {

    private static final String TAG = "YoutubeClient";
    private static final String WATCH_URL = "https://www.youtube.com/watch?v=";

    private YoutubeClient() {
    }

    public static ArrayList<Segment> parseYouTubeFeed(String feedUrl) {
        final ArrayList<Segment> segments = new ArrayList<>();
        try {
            // A response with no "items" array gives a null here, and the loop below then ends at
            // once with an empty list.
            final JSONArray items = new JSONObject(Httpx.getString(feedUrl)).optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                final Segment segment = toSegment(items.getJSONObject(i));
                // Items without a snippet or a video id are skipped and do not count as errors.
                if (segment != null) segments.add(segment);
            }
        } catch (IOException | JSONException e) {
            Log.w(TAG, "Can't read YouTube feed " + feedUrl, e);
        }
        return segments;
    }

    private static Segment toSegment(JSONObject item) {
        final JSONObject snippet = item.optJSONObject("snippet");
        final String videoId = videoId(item, snippet);
        // Both are required: the snippet supplies the texts and the id builds the urls and the
        // guid.
        if (snippet == null || videoId == null) return null;

        final Segment segment = new Segment();
        segment.setTitle(snippet.optString("title"));
        segment.setShortDescription(snippet.optString("description"));
        segment.setSegmentDescription(snippet.optString("description"));
        segment.setImageUrl(thumbnail(snippet.optJSONObject("thumbnails")));
        // The url and the video url both point to the same watch page.
        segment.setUrl(WATCH_URL + videoId);
        segment.setVideoUrl(WATCH_URL + videoId);
        segment.setGuid(videoId);
        final String published = snippet.optString("publishedAt", null);
        if (published != null) {
            try {
                // The pattern stops at seconds. SimpleDateFormat.parse(String) only needs to read
                // a prefix, so a trailing "Z" or fractional seconds are ignored, and the zone is
                // set to UTC to match the API's "Z" times.
                final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                segment.setAirDate(format.parse(published));
            } catch (ParseException ignored) {
                // no air date
            }
        }
        return segment;
    }

    /** playlistItems: snippet.resourceId.videoId; search: id.videoId; videos: id. */
    private static String videoId(JSONObject item, JSONObject snippet) {
        final JSONObject resource = snippet != null ? snippet.optJSONObject("resourceId") : null;
        // A playlist item's id is in snippet.resourceId and is checked first.
        if (resource != null && resource.has("videoId")) return resource.optString("videoId");
        final JSONObject id = item.optJSONObject("id");
        // An "id" object without "videoId", such as a search result for a channel, gives null. It
        // does not fall through to the plain-string case below.
        if (id != null) return id.has("videoId") ? id.optString("videoId") : null;
        // Here "id" is a plain string, as in a videos list; an item with no "id" at all gives
        // null.
        return item.has("id") ? item.optString("id") : null;
    }

    /** The largest thumbnail given. */
    private static String thumbnail(JSONObject thumbnails) {
        if (thumbnails == null) return null;
        // Sizes run from largest to smallest and the first one with a url wins; a set holding only
        // "high" and "default" gives the "high" url.
        for (String size : new String[]{"maxres", "standard", "high", "medium", "default"}) {
            final JSONObject t = thumbnails.optJSONObject(size);
            if (t != null && t.has("url")) return t.optString("url");
        }
        return null;
    }
}
