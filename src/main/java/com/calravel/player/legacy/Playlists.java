/*
 * Turns a playlist or stream URL into a list of TrackInfo entries. getTracksFromPlaylist fetches
 * the URL and picks a format from the suffix of the final URL after redirects. It then hands the
 * response body to the M3U reader or the PLS parser, and any other URL becomes one untitled track.
 * M3U entries that are URLs are fetched again through the same method, carrying the set of URLs on
 * the current chain so that a playlist listing itself or an ancestor is skipped.
 * getTracksFromPlaylistAsync runs the whole chain off the main thread and reports to an
 * OnTrackInfoListener.
 */
package com.calravel.player.legacy;

import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;
import android.webkit.URLUtil;

import androidx.annotation.Nullable;

import com.solvevia.connection.http.Httpx;
import com.solvevia.lang.LangUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

@SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
public final class Playlists {

    private static final String TAG = "Playlists";

    // Matches first symbols in line unless first symbol is '#'
    // This means it is not a comment in playlist file and so it could be a file path
    private static final Pattern M3U_FILEPATH_PATTERN = Pattern.compile("^[^#].*");

    // Any exception from fetching or parsing is logged and becomes a null list, so the listener
    // gets null instead of an error. AsyncTask runs onPostExecute on the main thread, so the
    // listener is called there. The task is already executing when it is returned.
    public static AsyncTask<Void, Void, List<TrackInfo>> getTracksFromPlaylistAsync(final String url, final OnTrackInfoListener listener) {
        Log.d(TAG, "getTracksFromPlaylistAsync (impl)");
        return new AsyncTask<Void, Void, List<TrackInfo>>() {

            // One-slot out parameter: the background fetch writes the final URL into it and
            // onPostExecute reads it. It stays null if the request failed before a response
            // arrived.
            private final String[] mRealUrl = new String[1];

            @Nullable
            @Override
            protected List<TrackInfo> doInBackground(Void... params) {
                try {
                    Log.d(TAG, "getTracksFromPlaylist");
                    return getTracksFromPlaylist(url, mRealUrl);
                } catch (Exception e) {
                    Log.e(TAG, "Can't get track(s)", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(@Nullable List<TrackInfo> trackInfos) {
                listener.onTrackInfoFetched(trackInfos, mRealUrl[0]);
            }
        }.execute();
    }

    // Top-level entry point that starts with an empty ancestor set. When realUrl has at least one
    // slot, slot 0 receives the URL after redirects; pass null to ignore it.
    public static List<TrackInfo> getTracksFromPlaylist(String url, @Nullable String[] realUrl) throws IOException, MalformedURLException, URISyntaxException {
        return getTracksFromPlaylist(url, realUrl, new HashSet<String>());
    }

    private static List<TrackInfo> getTracksFromPlaylist(String url, @Nullable String[] realUrl, Set<String> parentUrls) throws IOException, MalformedURLException, URISyntaxException {
        Log.d(TAG, "#getTracksFromPlaylist. START");

        Response response = Httpx.request(url).execute();

        // The response's request carries the URL after any redirects, so the format test and the
        // single-track fallback use the address the data actually came from.
        String redirectedUrl = response.request().url().toString();
        if (realUrl != null && realUrl.length >= 1) {
            realUrl[0] = redirectedUrl;
        }

        MediaType mediaType = getMediaType(redirectedUrl);

        List<TrackInfo> tracks = new ArrayList<>();
        switch (mediaType) {
            case M3U:
                Log.d(TAG, "URL is M3U playlist: " + redirectedUrl);
                // This is a copy, not the caller's set, so only ancestors on this branch are
                // excluded. Two sibling playlists that list the same child each fetch it. Both the
                // requested and the redirected URL are added, so a loop is caught whichever form
                // an entry uses.
                Set<String> path = new HashSet<>(parentUrls);
                path.add(url);
                path.add(redirectedUrl);
                // The M3U reader closes the body stream in its finally block; the PLS parser
                // closes it after reading every line.
                tracks.addAll(getTracksFromM3uPlaylist(response.body().byteStream(), path));
                break;
            case PLS:
                Log.d(TAG, "URL is PLS playlist: " + redirectedUrl);
                tracks.addAll(getTracksFromPlsPlaylist(response.body().byteStream()));
                break;
            case M3U8: // We do not know how to extract other tracks from playlists of this format
            case STREAM:
                Log.d(TAG, "URL is M3U8 playlist or something completely another: " + redirectedUrl);
                // The body is never read here, so the response is closed at once. The track gets
                // the title "Unknown", the redirected URL and an undefined duration.
                tracks.add(new TrackInfo("Unknown", new URL(redirectedUrl), TrackInfo.UNDEFINED));
                response.close();
                break;
        }
        Log.d(TAG, "#getTracksFromPlaylist. STOP");
        return tracks;
    }

    /** NOTE! This method receives InputStream, NOT a playlist path: it does not resolves paths when needed */
    public static List<TrackInfo> getTracksFromM3uPlaylist(InputStream inputStream) throws IOException, URISyntaxException {
        // With an empty ancestor set the stream's own URL is unknown. A nested playlist that lists
        // this one is therefore fetched once more before the loop check catches it.
        return getTracksFromM3uPlaylist(inputStream, new HashSet<String>());
    }

    private static List<TrackInfo> getTracksFromM3uPlaylist(InputStream inputStream, Set<String> parentUrls) throws IOException, URISyntaxException {
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));

        try {
            List<TrackInfo> tracks = new ArrayList<>();
            String line;
            // A do-while, so the null end-of-stream line is also the loop exit. The continue below
            // jumps to this test, which still holds because line is non-null there.
            do {
                line = in.readLine();
                // The pattern needs a first character other than '#', so blank lines and '#'
                // directives such as #EXTINF never match.
                if (line != null && M3U_FILEPATH_PATTERN.matcher(line).matches()) {
                    Log.d(TAG, "Track: " + line);
                    // Only lines that URLUtil accepts as URLs are followed; plain file paths pass
                    // the pattern but are dropped here.
                    if (URLUtil.isValidUrl(line)) {
                        String entry = line.trim();
                        if (parentUrls.contains(entry)) {
                            Log.d(TAG, "Skipping playlist already being resolved: " + entry);
                            continue;
                        }
                        // Failures are logged per entry, so one dead link loses neither the tracks
                        // already gathered nor those after it.
                        try {
                            List<TrackInfo> trackList = getTracksFromPlaylist(entry, null, parentUrls);
                            tracks.addAll(trackList);
                        } catch (Exception e) {
                            Log.e(TAG, "Can't get track(s) from entry: " + entry, e);
                        }
                    }
                }
            } while (line != null);
            return tracks;
        } finally {
            in.close();
        }
    }

    public static List<TrackInfo> getTracksFromPlsPlaylist(InputStream inputStream) throws IOException {
        PlsPlaylist playlist = PlsPlaylistParser.parse(inputStream);
        return playlist.toTrackInfoList();
    }

    private enum MediaType {
        M3U, M3U8, PLS, STREAM
    }

    private static MediaType getMediaType(String url) {
        url = dropParameters(url).toLowerCase();
        return url.endsWith("m3u") ?
                MediaType.M3U : url.endsWith("m3u8") ?
                MediaType.M3U8 : url.endsWith("pls") ?
                MediaType.PLS : MediaType.STREAM;
    }

    // Cuts at the first '?', so a/b.pls?x=1 gives a/b.pls; a '?' at index 0 leaves the string
    // whole.
    private static String dropParameters(String url) {
        int i = url.indexOf('?');
        if (i > 0) {
            return url.substring(0, i);
        }
        return url;
    }

    // Collects PLS entries by number. SparseArray keeps its keys sorted, so toTrackInfoList emits
    // entries in numeric order whatever order the lines came in, and a repeated key overwrites the
    // earlier value.
    private static class PlsPlaylist {
        private final SparseArray<PlsItem> mMap = new SparseArray<>();

        // These methods set/change properties of the specific item, and create new item instance if not exist
        private void file(@Nullable Integer number, String value) {
            if (number == null) {
                return;
            }
            get(number).file = value;
        }

        private void title(@Nullable Integer number, String value) {
            if (number == null) {
                return;
            }
            get(number).title = value;
        }

        private void length(@Nullable Integer number, @Nullable Integer value) {
            if (number == null) {
                return;
            }
            if (value == null) {
                return;
            }
            get(number).length = value;
        }

        /**
         * Creates the item on first mention, so the File, Title and Length lines for one number
         * may come in any order.
         */
        private PlsItem get(int number) {
            PlsItem res = mMap.get(number);
            if (res == null) {
                res = new PlsItem();
                mMap.put(number, res);
            }
            return res;
        }

        private List<TrackInfo> toTrackInfoList() {
            int size = mMap.size();
            List<TrackInfo> res = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                PlsItem plsItem = mMap.valueAt(i);
                // Entries without a file, such as a number that had only a Title line, are
                // skipped. An unparsable URL drops just that entry.
                if (plsItem != null && LangUtils.isNotEmpty(plsItem.file)) {
                    try {
                        TrackInfo trackInfo = toTrackInfo(plsItem);
                        res.add(trackInfo);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            }
            return res;
        }

        private static TrackInfo toTrackInfo(PlsItem plsItem) throws MalformedURLException {

            // Length -1 maps to TrackInfo.UNDEFINED; any other value is in seconds, so 215 becomes
            // 215000 ms. The title is null when the entry had no Title line.
            return new TrackInfo(
                    plsItem.title,
                    new URL(plsItem.file),
                    plsItem.length == PlsItem.UNDEFINED ?
                            TrackInfo.UNDEFINED :
                            plsItem.length * 1000L); // Convert seconds to milliseconds!!!
        }

        public static class PlsItem {
            public String file;
            public String title;
            public int length;
            public static final int UNDEFINED = -1;
        }
    }

    private static class PlsPlaylistParser {

        private static PlsPlaylist parse(InputStream inputStream) throws IOException {
            BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
            //noinspection Regexpssimplify
            Pattern p = Pattern.compile("(File|Title|Length|NumberOfEntries)(\\d*)\\s*=\\s*(.*)");

            PlsPlaylist playlist = new PlsPlaylist();

            String l;
            while ((l = r.readLine()) != null) {
                Matcher m = p.matcher(l.trim());
                if (m.find()) {
                    String param = m.group(1);
                    Integer number = LangUtils.parseIntegerQuietly(m.group(2));
                    String value = LangUtils.check(m.group(3), "");
                    switch (param) {
                        case "File":
                            playlist.file(number, value);
                            break;
                        case "Title":
                            playlist.title(number, value);
                            break;
                        case "Length":
                            // length() ignores a null value, so a value that parseIntegerQuietly
                            // yields as null leaves the item's length unchanged.
                            playlist.length(number, LangUtils.parseIntegerQuietly(value.trim()));
                            break;
                        case "NumberOfEntries":
                            break;
                    }
                }
            }
            r.close();
            return playlist;
        }
    }

    // Receives a null list when fetching failed. realUrl is the URL after redirects, or null if no
    // response was obtained.
    public interface OnTrackInfoListener {
        void onTrackInfoFetched(@Nullable List<TrackInfo> trackInfo, String realUrl);
    }

    // Immutable record of one playable track: its title, its URL, and its duration in milliseconds
    // or UNDEFINED.
    public static class TrackInfo {


        public static final long UNDEFINED = -1L;

        private final String mTitle;
        private final URL mUrl;
        private final long mDuration;

        TrackInfo(String title, URL url, long duration) {
            mTitle = title;
            mUrl = url;
            mDuration = duration;
        }

        public String getTitle() {
            return mTitle;
        }

        public URL getUrl() {
            return mUrl;
        }

        /**
         * @return track duration in milliseconds
         */
        public long getDuration() {
            return mDuration;
        }

        @Override
        public String toString() {
            return String.format(
                    "Track title:%s duration:%d url:%s",
                    mTitle == null ?
                            "(null)" :
                            mTitle,
                    mDuration,
                    mUrl != null ?
                            mUrl.toString() :
                            "(null)");
        }
    }

}
