/*
 * Finds an artwork image URL for a song, stores it in SongInfo.thumbnailUrl and passes the
 * SongInfo to a PlaylistParserListener. A URL that is already set is kept and only rewritten for
 * arkivmusic thumbnails. Otherwise the station's Playlist layout may supply a thumbnail overlay.
 * If that overlay forces override, its value is used directly; if not, a search runs and the
 * overlay value serves only as the fallback. The search checks a small in-memory map, then a
 * key-value DB table, then the iTunes search API over several term combinations, and saves a
 * network hit to both caches.
 */
package com.calravel.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;
import com.google.common.base.Supplier;
import com.google.common.net.UrlEscapers;
import com.calravel.App;
import com.calravel.commons.connection.http.Httpx;
import com.calravel.commons.lang.LangUtils;
import com.calravel.model.StationLayouts;
import com.calravel.pma.feature.nowplaying.service.SongInfo;
import com.calravel.pra.app.cache.CacheRecord;
import com.calravel.pra.app.cache.CacheRecordDao;
import com.calravel.rbm.data.ElementOverlay;
import com.calravel.rbm.data.Station;
import com.calravel.service.PlaylistParserListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchArtworkUrlTask extends AsyncTask<SongInfo, Void, SongInfo> {

    private static final String TAG = "FetchArtworkUrlTask";
    /** The iTunes search; the setting media.host (a system property) points it at another server, e.g. a stand-in. */
    private static final String ITUNES_SEARCH_TMPL = System.getProperty("media.host", "https://itunes.apple.com") + "/search?media=music&term=%s&limit=1";

    private final Station mStation;
    private final PlaylistParserListener mListener;

    private static final int CACHE_SIZE = 10;
    /**
     * Shared by all tasks, hence synchronized. Values are Optional so a key known to have no
     * artwork can be stored as an empty Optional, which differs from null meaning not cached.
     */
    private static final Map<CacheKey, Optional<String>> CACHE_MEM = Collections.synchronizedMap(new LinkedHashMap<>(CACHE_SIZE));

    public FetchArtworkUrlTask(Station station, PlaylistParserListener listener) {
        this.mStation = station;
        this.mListener = listener;
    }

    @Override
    protected SongInfo doInBackground(SongInfo... songs) {
        // Only the first SongInfo is processed, and that same object is mutated and returned.
        return searchForImage(songs[0], mStation);
    }

    /**
     * Static, so it can be used without a task; it mutates the given songInfo and returns it.
     */
    public static SongInfo searchForImage(SongInfo songInfo, Station station) {
        if (LangUtils.isNotEmpty(songInfo.thumbnailUrl)) {
            return fixArkivUrl(songInfo);
        }

        // Takes the layouts chosen for the current configuration, the first one of type
        // "Playlist", and its first thumbnail overlay; a missing step anywhere leaves
        // thumbnailOverlay empty.
        Optional<ElementOverlay> thumbnailOverlay = Stream.of(
                        StationLayouts.selectForConfiguration(station.getStationLayouts(), App.ctx()))
                .filter(l -> "Playlist".equals(l.getLayoutType()))
                .findFirst()
                .map(l -> Stream.of(l.getElementOverlays()))
                .orElse(Stream.empty())
                .filter(ElementOverlay::isTypeThumbnail)
                .findFirst();
        Optional<String> server = thumbnailOverlay.map(o -> o.value);

        Optional<String> thumbUrl;
        // With no overlay this is false, so the search runs; if the search also finds nothing,
        // thumbnailUrl ends up null.
        if (thumbnailOverlay.mapToBoolean(o -> o.forceOverride).orElse(false)) {
            thumbUrl = server;
        } else {
            // or(...) falls back to the overlay value only when the search finds nothing.
            thumbUrl = searchArtworkUrl(songInfo).or(() -> server);
        }
        songInfo.thumbnailUrl = thumbUrl.orElse(null);
        return songInfo;
    }

    private static SongInfo fixArkivUrl(SongInfo songInfo) {
        if (songInfo.thumbnailUrl.startsWith("http://www.arkivmusic.com") ||
                songInfo.thumbnailUrl.startsWith("https://www.arkivmusic.com")) {
            // Every "/thumb/" becomes "/full/", so ".../thumb/abc.jpg" turns into
            // ".../full/abc.jpg"; URLs on other hosts are left untouched.
            songInfo.thumbnailUrl = songInfo.thumbnailUrl.replace("/thumb/", "/full/");
        }
        return songInfo;
    }

    @Override
    protected void onPostExecute(SongInfo songInfo) {
        // Runs on the main thread after doInBackground; the listener receives the song even when
        // no artwork was found.
        mListener.onParseFinished(songInfo);
        super.onPostExecute(songInfo);
    }

    private static Optional<String> searchArtworkUrl(SongInfo songInfo) {
        // Terms are whitespace-cleaned, so "  Miles   Davis " and "Miles Davis" produce the same
        // cache key and query.
        final String art = cleanTerm(songInfo.artistName);
        final String tra = cleanTerm(songInfo.trackName);

        // Grab all additional relevant fields...
        String cnn = cleanTerm(songInfo.collectionName);
        String cmp = cleanTerm(songInfo.composerName);
        String con = cleanTerm(songInfo.conductor);

        // Cache key below, always keep cache key in "hashCode()" consistent with "equals()"!
        final CacheKey key = CacheKey.from(art, tra, cnn, cmp, con);

        // Look in memory first
        Supplier<Optional<Optional<String>>> searchMem = () -> Optional.ofNullable(CACHE_MEM.get(key)).executeIfPresent(i -> {});

        // Then look in local DB
        Consumer<Optional<String>> saveMem = r -> {
            // Cache full: drop all entries
            if (CACHE_MEM.size() == CACHE_SIZE) {
                // Eviction is all or nothing: at 10 entries the next save empties the map first,
                // leaving it with 1 entry, even when the saved key was already present.
                CACHE_MEM.clear();
            }
            CACHE_MEM.put(key, r);
        };
        // Each source returns an Optional of Optional: the outer value is present when the source
        // answered, and an empty inner value means the artwork is known to be absent. A DB hit is
        // also copied into memory.
        Supplier<Optional<Optional<String>>> searchDb = () -> {
            // The DB record key is the CacheKey hash as a decimal string, so a hash of -42 gives
            // "-42"; only the first matching record is read.
            List<CacheRecord> list = cacheDb().findByKey(String.valueOf(key.hashCode));
            // A record with a null value becomes a present but empty answer, which ends the search
            // without a network call.
            return list.isEmpty() ? Optional.empty() :
                    Optional.of(Optional.ofNullable(list.get(0).getValue()))
                            .executeIfPresent(i -> {})
                            .executeIfPresent(saveMem);
        };
        // Used only on the network path, where r holds a found URL.
        Consumer<Optional<String>> saveDb = r -> cacheDb().insert(CacheRecord.create(String.valueOf(key.hashCode), r.orElse(null)));

        // Lastly from REST API
        Supplier<Optional<Optional<String>>> searchApi = () -> Stream.of(
                new String[][]{{art, tra, join(cmp, con, cnn)}, {art, tra, cmp}, {art, tra, con}, {art, tra, cnn},
                        {cmp, tra, join(art, con, cnn)}, {cmp, tra, art}, {cmp, tra, con}, {cmp, tra, cnn},
                        {art, tra}, {cmp, join(art, con, cnn)}, {cmp, art}, {cmp, con}, {cmp, cnn}, {cmp, tra}})
                .filter(FetchArtworkUrlTask::isValid)
                .map(FetchArtworkUrlTask::join)
                .distinct()
                .map(FetchArtworkUrlTask::tryLookup)
                .filter(Optional::isPresent)
                .findFirst()
                .executeIfPresent(i -> {})
                .executeIfPresent(saveMem)
                .executeIfPresent(saveDb)
                .executeIfAbsent(() -> Log.w(TAG, "Failed to load from network"));

        // Sources are asked in order and stop at the first one that answers, so the DB and the API
        // are queried only after earlier misses. The API step takes 14 term tuples, drops any with
        // a null or empty term, joins each with spaces, removes duplicates and looks them up one
        // at a time until one returns artwork. A total miss is logged and not cached, so it is
        // retried next time. flatMap unwraps the result to the final Optional<String>.
        return Stream.of(searchMem, searchDb, searchApi)
                .map(Supplier::get).filter(Optional::isPresent).findFirst()
                .flatMap(Optional::get);
    }

    private static CacheRecordDao cacheDb() {
        return App.ctx().cacheDb().keyValueDao();
    }

    private static String join(String... args) {
        // Nulls are skipped and the result is cleaned again, so join("Bach", null, "Berlin Phil")
        // gives "Bach Berlin Phil"; all-null arguments give an empty string, which isValid
        // rejects.
        return cleanTerm(Joiner.on(' ').skipNulls().join(args));
    }

    private static String cleanTerm(CharSequence data) {
        // Trims both ends and collapses each inner run of whitespace to one space; null stays
        // null.
        return data == null ? null : CharMatcher.whitespace().trimAndCollapseFrom(data, ' ');
    }

    private static boolean isValid(String[] terms) {
        if (LangUtils.isEmpty(terms)) {
            return false;
        }
        boolean result = true;
        // Stops at the first null or empty term; a tuple counts as valid only when every term is
        // non-empty.
        for (int i = 0; result && i < terms.length; i++) {
            String s = terms[i];
            result = result && LangUtils.isNotEmpty(s);
        }
        return result;
    }

    private static Optional<String> tryLookup(String expr) {
        // Form-parameter escaping turns spaces into '+' for the term query parameter.
        String encoded = UrlEscapers.urlFormParameterEscaper().escape(expr);
        String json = Httpx.getStringQuietly(String.format(ITUNES_SEARCH_TMPL, encoded));
        // The artworkUrl100 value is rewritten from "100x100" to "500x500" to request a larger
        // image.
        return Optional
                .ofNullable(getAlbumArt(json))
                .map(s -> s.replace("100x100", "500x500"));
    }

    private static String getAlbumArt(String itunesApiResponse) {
        if (LangUtils.isEmpty(itunesApiResponse)) {
            return null;
        }

        String albumArtUrl = null;
        try {
            JSONObject json = new JSONObject(itunesApiResponse);
            // API returns list of results, we're interested in the first one
            if (json.getInt("resultCount") > 0) {
                // Only the first result is read, matching limit=1 in the search URL; a resultCount
                // of 0 gives null.
                albumArtUrl = json.getJSONArray("results").getJSONObject(0).getString("artworkUrl100");
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing field is printed and treated as no artwork.
            e.printStackTrace();
        }
        return albumArtUrl;
    }

    private static final class CacheKey {
        final String[] args;
        final int hashCode;

        private CacheKey(String... args) {
            this.args = args;
            // The hash is computed once from the element values and also serves as the DB record
            // key, so changing the order or number of fields changes which stored records are
            // found.
            this.hashCode = Arrays.hashCode(args);
        }

        /**
         * Invariant: if "this.equals(o)" then "this.hashCode()=o.hashCode()".
         * Hash code used as reference to the stored record in DB.
         *
         * @param fields fields used to recognize collision
         * @return cache record key
         */
        static CacheKey from(String... fields) {
            return new CacheKey(fields);
        }

        @Override
        public boolean equals(Object obj) {
            // Equality compares args element by element, consistent with the precomputed hash.
            return this == obj || obj instanceof CacheKey && Arrays.equals(args, ((CacheKey) obj).args);
        }

        @Override
        public int hashCode() {
            return this.hashCode;
        }
    }
}
