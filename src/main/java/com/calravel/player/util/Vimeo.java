/*
 * Resolves Vimeo videos to playable stream URLs and thumbnail URLs by downloading JSON from Vimeo
 * endpoints. fetchVideoUrl reads the player config and picks a preferred resolution from
 * connection speed and screen size. It then searches the h264 map by name and falls back to the
 * progressive list by nearest height. fetchThumbnailUrl reads the metadata and takes the largest
 * thumbnail field present. asyncFetchVideoUrl runs the video lookup on the io scheduler and
 * delivers the result, or null on any error, on the main thread. Every download goes through
 * host(), which a system property can redirect.
 */
package com.calravel.player.util;

import androidx.annotation.NonNull;

import com.google.common.collect.Ordering;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.android.util.Connectivity;
import com.calravel.commons.collect.CollectionUtils;
import com.calravel.commons.lang.LangUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vimeo {
    private static final String TAG = "Vimeo";

    private static final String VIDEO_META_DATA_URL_TEMPLATE = "http://vimeo.com/api/v2/video/{0}.json";
    private static final String PLAYER_CONFIG_URL_TEMPLATE = "https://player.vimeo.com/video/{0}/config";

    public static final String VIMEO_PLAYER_PATH = "https://player.vimeo.com/video/";

    public static String fetchVideoUrl(@NonNull String videoId) throws IOException, JSONException {
        final String requestUrl = MessageFormat.format(PLAYER_CONFIG_URL_TEMPLATE, videoId);
        final String result = readString(requestUrl);
        // A fast connection uses the screen-based choice; otherwise the smallest resolution,
        // mobile, is preferred.
        final Resolution resolutionPrefered = Connectivity.isConnectedFast(Ctx.get()) ? Resolution.byScreenConfiguration() : Resolution.mobile;

        // A missing request or files object throws JSONException rather than yielding null.
        JSONObject videoTypeObject = new JSONObject(result)
            .getJSONObject("request")
            .getJSONObject("files");
        String videoUrl = null;
        if (videoTypeObject.has("h264")) {
            videoUrl = lookForH264(resolutionPrefered, videoTypeObject.getJSONObject("h264"));
        }
        // fallback to progressive file if h264 failed
        if (videoUrl == null && videoTypeObject.has("progressive")) {
            videoUrl = lookForProgressive(resolutionPrefered, videoTypeObject.getJSONArray("progressive"));
        }
        // Returns null when neither format yields a URL.
        return videoUrl;
    }

    /**
     * Searches from the preferred resolution downward, then from hd downward, stopping before the
     * preferred one because it and everything below it were already tried. For example, with sd
     * preferred and only hd present: sd and mobile miss, and the second pass finds hd.
     */
    private static String lookForH264(Resolution resolutionPrefered, JSONObject files) throws JSONException {
        JSONObject file = null;
        Resolution resolution = resolutionPrefered;
        // looking smaller
        while (file == null && resolution != null) {
            file = files.optJSONObject(resolution.name());
            resolution = resolution.smaller;
        }
        if (file == null) {
            resolution = Resolution.hd;
            while (file == null && resolution != resolutionPrefered) {
                file = files.optJSONObject(resolution.name());
                resolution = resolution.smaller;
            }
        }
        return (file != null) ? file.getString("url") : null;
    }

    private static String lookForProgressive(Resolution resolutionPrefered, JSONArray files) throws JSONException {
        // URLs are indexed by height, so a duplicate height keeps the last URL seen. Entries are
        // ranked by absolute height difference from the preferred one and the first result is
        // taken. For example, sd (480) against heights 360 and 720 gives distances 120 and 240, so
        // 360 is the closer one.
        final Map<Integer, String> isoHeightEntries = new HashMap<>();
        for (int i = 0, len = files.length(); i < len; i++) {
            JSONObject file = files.getJSONObject(i);
            isoHeightEntries.put(file.getInt("height"), file.getString("url"));
        }
        return CollectionUtils.findClosest(
            resolutionPrefered, isoHeightEntries.entrySet(),
            (res, photoE) -> Math.abs(res.height - photoE.getKey()),
            Ordering.natural()
        ).get(0).getValue();
    }

    public static String fetchThumbnailUrl(@NonNull String videoId) throws IOException, JSONException {
        final String requestUrl = MessageFormat.format(VIDEO_META_DATA_URL_TEMPLATE, videoId);
        final String result = readString(requestUrl);
        // The metadata response is an array, and only its first object is used.
        final JSONObject jsonObject = new JSONArray(result).getJSONObject(0);

        // Starts at thumbnail_large and walks down through getSmaller until a field gives a
        // non-null value or thumbnail_small has been tried. The result is null if none matched.
        MetaDataThumbnailField field = MetaDataThumbnailField.thumbnail_large;
        String thumbUrl = null;
        while (field != null && thumbUrl == null) {
            thumbUrl = LangUtils.optString(jsonObject, field.name());
            field = field.getSmaller();
        }
        return thumbUrl;
    }

    public static Disposable asyncFetchVideoUrl(@NonNull String videoId, @NonNull OnResultListener onResult) {
        Objects.requireNonNull(videoId);
        Objects.requireNonNull(onResult);

        // Any failure reaches onResult as null. That includes a null URL, because RxJava rejects a
        // null from fromCallable as an error. Disposing the returned Disposable stops the callback
        // from being delivered.
        return Single.fromCallable(() -> fetchVideoUrl(videoId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onResult::onResult, e -> onResult.onResult(null));
    }

    // --------------------------- HELPERS ---------------------------------

    public static String parseVideoId(String videoPlayerUrl) {
        return isVimeoPlayerUrl(videoPlayerUrl) ? videoPlayerUrl.substring(VIMEO_PLAYER_PATH.length()) : null;
    }

    public static String makeVimeoPlayerUrl(String videoId) {
        return VIMEO_PLAYER_PATH + videoId;
    }

    public static boolean isVimeoPlayerUrl(String url) {
        return LangUtils.isNotEmpty(url) && url.startsWith(VIMEO_PLAYER_PATH);
    }

    private static String readString(String url) throws IOException {
        return readString(FirebasePerfUrlConnection.openStream(new URL(host(url))));
    }

    /**
     * The url on the server that the setting {@code media.host} names (e.g. the stand-in in stubs/media-server,
     * {@code -Dmedia.host=http://127.0.0.1:8091}), or the url itself when the setting names none.
     */
    private static String host(String url) {
        String host = System.getProperty("media.host");
        return host == null ? url : host + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }

    private static String readString(InputStream inputStream) throws IOException {
        try {
            // Reads the whole body and decodes it as UTF-8. The stream is closed even when reading
            // throws, and errors from closing are ignored.
            return new String(ByteStreams.toByteArray(inputStream), "UTF-8");
        } finally {
            Closeables.closeQuietly(inputStream);
        }
    }

    /**
     * Each resolution links to the next smaller one, forming the chain hd → sd → mobile → null
     * that lookForH264 walks. height is the target for the nearest match in the progressive list.
     */
    private enum Resolution {
        mobile(null, 360),
        sd(mobile, 480),
        hd(sd, 720);

        final Resolution smaller;
        private final int height;

        Resolution(Resolution smaller, int height) {
            this.smaller = smaller;
            this.height = height;
        }

        static Resolution byScreenConfiguration() {
            // Screen sizes 0, 2 and any unlisted value get sd, 1 gets mobile, and 3 and 4 get hd.
            switch (Ctx.screenSize()) {
                default:
                case 0:
                case 2:
                    return sd;
                case 1:
                    return mobile;
                case 3:
                case 4:
                    return hd;
            }
        }
    }

    enum MetaDataThumbnailField {
        thumbnail_small,
        thumbnail_medium,
        thumbnail_large;

        MetaDataThumbnailField getLarger() {
            switch (this) {
                case thumbnail_small:
                    return MetaDataThumbnailField.thumbnail_medium;
                case thumbnail_medium:
                    return MetaDataThumbnailField.thumbnail_large;
                case thumbnail_large:
                    return null;
                default:
                    throw new RuntimeException("Enum missed");
            }
        }

        MetaDataThumbnailField getSmaller() {
            switch (this) {
                case thumbnail_small:
                    return null;
                case thumbnail_medium:
                    return MetaDataThumbnailField.thumbnail_small;
                case thumbnail_large:
                    return MetaDataThumbnailField.thumbnail_medium;
                default:
                    throw new RuntimeException("Enum missed");
            }
        }
    }

    /**
     * Receives the video URL, or null on any failure, on the main thread.
     */
    public interface OnResultListener {
        void onResult(String result);
    }
}
