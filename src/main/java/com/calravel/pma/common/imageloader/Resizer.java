/*
 * Builds and serves the app's custom image URIs. Callers encode a resize request (size, height
 * check, justification, source and fallback URLs) as a resizer-scheme URI, or a Vimeo id as a
 * vimeo-scheme URI, and hand it to Universal Image Loader. CustomImageDownloader, installed as its
 * downloader, parses those URIs back and fills an XML template from the query. It posts that XML
 * to the resizer service and falls back to the alternative image when the service's answer is
 * unusable.
 */
package com.calravel.pma.common.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;
import com.calravel.commons.connection.http.Httpx;
import com.calravel.commons.lang.LangUtils;
import com.calravel.player.util.Vimeo;
import com.calravel.pra.common.android.Assets;
import com.calravel.utils.EncryptionUtils;
import com.calravel.utils.UrlUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;

/**
 * Helping to use the Resizer service.
 */
public class Resizer {

    /**
     * Justification sent to the service; toString yields the lowercase value that createResizerUri
     * puts in the justify parameter, e.g. TOP becomes top.
     */
    public enum ImageJustify {
        TOP("top"),
        BOTTOM("bottom"),
        BELOW("below"),
        LEFT("left"),
        RIGHT("right"),
        NONE("none");

        private final String mValue;

        private ImageJustify(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }

    private static final String TAG = "Resizer";
    public static final String TEMPLATE_FILE_NAME = "pra/resizer.xml";
    /** The resizer service; the setting media.host (a system property) points it at another server, e.g. a stand-in. */
    private static final String RESIZER_HOST = System.getProperty("media.host", "https://resize.imagehost.example");

    /**
     * Returns null for a null url; otherwise forwards everything, except that NONE overrides
     * heightCheck with 100, e.g. (300, 200, 40, NONE, u, a) is encoded with heightcheck=100.
     */
    public static String getResizedImageUrl(int width, int height, int heightCheck, ImageJustify justify,
                                     String url, String altUrl) {
        if (url == null) {
            return null;
        }
        heightCheck = (justify == ImageJustify.NONE) ? 100 : heightCheck;
        return createResizerUri(width, height, heightCheck, justify, url, altUrl);
    }

    public static String getResizedImageUrl(int width, int height, int heightCheck,
                                            ImageJustify justify, String url) {

        if (url == null) {
            return null;
        }

        url = url.startsWith("http") ? url : "";
        return getResizedImageUrl(width, height, heightCheck, justify, url, null);
    }

    /**
     * Shortcut for an unjustified resize with heightcheck 100 and no alternative; as in the
     * overload above, non-http urls become empty.
     */
    public static String createResizerUri(int width, int height, String url) {
        url = url.startsWith("http") ? url : "";
        return createResizerUri(width, height, 100, ImageJustify.NONE, url, null);
    }

    public static String createResizerUri(int width, int height, int heightCheck, ImageJustify justify,
                                          String url, String altUrl) {
        // Every parameter is always written, even empty ones, so buildXml finds all six keys; a
        // null altUrl becomes an empty alt, which loadAlternativeImage treats as no fallback.
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme(MyUriScheme.resizer.name())
                .authority("")
                .appendQueryParameter(ResizerParams.width.name(), String.valueOf(width))
                .appendQueryParameter(ResizerParams.height.name(), String.valueOf(height))
                .appendQueryParameter(ResizerParams.heightcheck.name(), String.valueOf(heightCheck))
                .appendQueryParameter(ResizerParams.justify.name(), justify.toString())
                .appendQueryParameter(ResizerParams.url.name(), url)
                .appendQueryParameter(ResizerParams.alt.name(), Strings.nullToEmpty(altUrl));
        return uriBuilder.build().toString();
    }

    /**
     * The Vimeo id becomes the authority, and getStreamFromOtherSource reads it back with
     * getAuthority.
     */
    public static String createVimeoThumbnailUri(String vimeoId) {
        return new Uri.Builder()
                .scheme(MyUriScheme.vimeo.name())
                .authority(vimeoId)
                .build()
                .toString();
    }

    /**
     * Schemes this downloader recognises; only resizer and vimeo are dispatched, while UNKNOWN and
     * NO_SCHEME mark the fallback cases.
     */
    private enum MyUriScheme {
        resizer,
        vimeo,
        UNKNOWN,
        NO_SCHEME;

        @NonNull
        static MyUriScheme match(String scheme) {
            if (LangUtils.isEmpty(scheme)) {
                return NO_SCHEME;
            }

            for (MyUriScheme iScheme : MyUriScheme.values()) {
                if (iScheme.matchStr(scheme)) {
                    return iScheme;
                }
            }

            return UNKNOWN;
        }

        boolean matchStr(String scheme) {
            return name().equals(scheme);
        }
    }

    /**
     * Query keys of a resizer URI; their names are also the variable names handed to the XML
     * template.
     */
    private enum ResizerParams {
        width,
        height,
        heightcheck,
        justify,
        url,
        alt
    }

    /**
     * Universal Image Loader calls getStreamFromOtherSource for schemes it does not handle itself;
     * this subclass takes resizer and vimeo and leaves the rest to the base class.
     */
    public static class CustomImageDownloader extends BaseImageDownloader {

        private static final String TAG = "CustomImageDownloader";

        private final Template mTemplate;

        public CustomImageDownloader(Context context) {
            super(context);

            // Compiling in the constructor makes a missing or unreadable template fail at setup
            // rather than on the first image.
            mTemplate = createMustacheTemplate();
        }

        @Override
        protected InputStream getStreamFromOtherSource(String uriStr, @SuppressWarnings("UnusedParameters") Object extra)
                throws IOException {

            Uri uri = Uri.parse(uriStr);
            final MyUriScheme scheme = MyUriScheme.match(uri.getScheme());
            switch (scheme) {
                case resizer:
                    return getStreamFromResizer(uri);
                case vimeo:
                    return getStreamOfVimeoThumbnails(uri.getAuthority());
                default:
                    return super.getStreamFromOtherSource(uriStr, extra);
            }
        }

        private InputStream getStreamFromResizer(Uri resizerUri) throws IOException {
            final String xmlStr = buildXml(resizerUri);
            // The path is the MD5 of the request XML, so identical requests map to the same URL on
            // the service.
            final String resizerUrl = RESIZER_HOST + "/resizer/" + EncryptionUtils.md5(xmlStr);
            InputStream byteStream = null;

            // A null here means the service failed or sent under 100 bytes; the result may still
            // be null if no alternative can be loaded.
            if ((byteStream = postServerCache(resizerUrl, xmlStr)) == null) {
                byteStream  = loadAlternativeImage(resizerUri);
            }
            return byteStream;
        }

        private InputStream getStreamOfVimeoThumbnails(String vimeoId) throws IOException {
            try {
                // JSON errors from the thumbnail lookup are rethrown as IOException so the loader
                // reports them as an ordinary download failure.
                return getStreamFromNetwork(Vimeo.fetchThumbnailUrl(vimeoId), null);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }

        private String buildXml(Uri resizerUri) throws IOException {
            final ResizerParams[] params = ResizerParams.values();
            // Parameters absent from the URI are stored as null values.
            final Map<String, String> vars = new HashMap<>(params.length);
            for (ResizerParams param : params) {
                vars.put(param.name(), resizerUri.getQueryParameter(param.name()));
            }

            final Uri origImgUrl = Uri.parse(vars.get(ResizerParams.url.name()));
            // A vimeo-scheme source is replaced by the thumbnail URL fetched for its id, a network
            // call made on this thread.
            if (MyUriScheme.vimeo.matchStr(origImgUrl.getScheme())) {
                try {
                    vars.put(ResizerParams.url.name(), Vimeo.fetchThumbnailUrl(origImgUrl.getAuthority()));
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
            return mTemplate.execute(vars);
        }

        private Template createMustacheTemplate() {
            try {
                // context is the field inherited from BaseImageDownloader.
                return Mustache.compiler().compile(Assets.read(context, TEMPLATE_FILE_NAME));
            } catch (IOException e) {
                throw LangUtils.error("Cann't compile Resizer's XML template", e);
            }
        }

        @Nullable
        @WorkerThread
        private static InputStream postServerCache(String resizerUrl, String xmlStr) throws IOException {
            // Requesting identity encoding keeps the body uncompressed, so the length checked in
            // getByteStream is the actual byte count.
            final Response response = Httpx.request(resizerUrl)
                    .post(Httpx.MEDIA_TYPE_XML, xmlStr)
                    .addHeader("Accept-Encoding", "identity")
                    .execute();

            return getByteStream(response);
        }

        @Nullable
        private static InputStream getByteStream(Response response) {
            // contentLength is -1 when the length is unknown, so those responses are rejected
            // along with bodies shorter than 100 bytes.
            final boolean saneImage = response.body().contentLength() >= 100L;
            if (!response.isSuccessful() || !saneImage) {
                // Rejected responses are closed here; on success the caller owns the open stream.
                response.close();
                return null;
            }
            return response.body().byteStream();
        }

        @Nullable
        private static InputStream loadAlternativeImage(Uri resizerUri) {
            final String queryParameterAlternativeImage = resizerUri.getQueryParameter(ResizerParams.alt.name());
            if (LangUtils.isEmpty(queryParameterAlternativeImage)) {
                return null;
            }

            // The fallback repeats the same resize request with url set to the alternative and alt
            // cleared, so the nested load runs getStreamFromResizer again but cannot fall back a
            // second time.
            final String altUriStr =
                    UrlUtils.replaceQueryParam(UrlUtils.replaceQueryParam(resizerUri, ResizerParams.url.name(), queryParameterAlternativeImage), ResizerParams.alt.name(), "").toString();
            // Synchronous load through the shared loader, which calls back into this downloader.
            final Bitmap bitmap = ImageLoader.getInstance().loadImageSync(altUriStr);
            if (bitmap == null) {
                return null;
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The decoded bitmap is re-encoded because the loader expects an encoded stream, not a
            // Bitmap.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, stream);
            byte[] bytes = stream.toByteArray();

            return new ByteArrayInputStream(bytes);
        }
    }
}
