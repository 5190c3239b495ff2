/*
 * Encodes image requests as custom URIs and resolves them inside an image-loader downloader.
 * createResizerUri packs size, justification, source URL and fallback into a resizer URI, and
 * createVimeoThumbnailUri puts a video id in a vimeo URI. CustomImageDownloader renders a resizer
 * URI into XML from a Mustache template and looks it up on a server cache keyed by the XML's MD5.
 * If the cache has nothing, it posts the XML, and failing that it loads the fallback image. Other
 * schemes go to the base downloader.
 */
package com.calravel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvevia.connection.http.Httpx;
import com.solvevia.lang.LangUtils;
import com.annimon.stream.Optional;
import com.annimon.stream.function.Supplier;
import com.annimon.stream.function.ThrowableSupplier;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;
import com.calravel.pra.common.android.Assets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;

public class Resizer {

	private static final String TAG = "Resizer";
	
	public static final String TEMPLATE_FILE_NAME = "pra/resizer.xml";
	

	/**
	 * Returns null for a null url; NONE justification forces heightcheck to 100, whatever value
	 * was passed.
	 */
	public static String getResizedImageUrl(int width, int height, int heightcheck, ImageJustify justify, String url, String alt) {
		return url != null ? createResizerUri(width, height, justify == ImageJustify.NONE ? 100 : heightcheck, justify, url, alt) : null;
	}

	
	public static String getResizedImageUrl(int width, int height, int heightcheck, ImageJustify justify, String url) {
		return getResizedImageUrl(width, height, heightcheck, justify, url, null);
	}

	/**
	 * @return resizer URI, handled by {@link com.calravel.utils.Resizer.CustomImageDownloader}
	 */
	public static String createResizerUri(int width, int height, String url) {
		return createResizerUri(width, height, 100, ImageJustify.NONE, url, null);
	}


	/**
	 * @return resizer URI, handled by {@link com.calravel.utils.Resizer.CustomImageDownloader}
	 */
	public static String createResizerUri(int width, int height, int heightcheck, ImageJustify justify, String url, String alt) {
		// The authority is empty, so all request data travels in query parameters named after
		// ResizerParams; a null alt becomes an empty string, and justify is written through its
		// lower-case toString.
		return new Uri.Builder()
		.scheme(MyUriScheme.resizer.name())
		.authority("")
		.appendQueryParameter(ResizerParams.width.name(), String.valueOf(width))
		.appendQueryParameter(ResizerParams.height.name(), String.valueOf(height))
		.appendQueryParameter(ResizerParams.heightcheck.name(), String.valueOf(heightcheck))
		.appendQueryParameter(ResizerParams.justify.name(), justify.toString())
		.appendQueryParameter(ResizerParams.url.name(), url)
		.appendQueryParameter(ResizerParams.alt.name(), Strings.nullToEmpty(alt))
		.build()
		.toString();
	}

	/**
	 * The video id travels as the authority, which getStreamFromOtherSource passes on to the
	 * thumbnail lookup.
	 */
	public static String createVimeoThumbnailUri(String videoId) {
		return new Uri.Builder()
		.scheme(MyUriScheme.vimeo.name())
		.authority(videoId)
		.build()
		.toString();
	}


	public static class CustomImageDownloader extends BaseImageDownloader {

		private static final String TAG = "CustomImageDownloader";
		
		/**
		 * Initialized after the superclass constructor has run, so the inherited context is
		 * already set when the template is read.
		 */
		private final Template mTemplate = createMustacheTemplate();

		public CustomImageDownloader(Context context) {
			super(context);
		}

		@Override
		protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
			Uri uri = Uri.parse(imageUri);
			
			// Only the resizer and vimeo schemes are handled here; UNKNOWN and NO_SCHEME fall
			// through to the base class.
			switch (MyUriScheme.match(uri.getScheme())) {
			case resizer: return getStreamFromResizer(uri);
			case vimeo: return getStreamOfVimeoThubnails(uri.getAuthority());
			default: return super.getStreamFromOtherSource(imageUri, extra); 
			}
		}

		
		/**
		 * Tries, in order, a GET on the cache URL, a POST of the XML to it, the alt image, and
		 * finally null; each step runs only if the earlier ones gave nothing. Identical parameters
		 * give identical XML and so the same cache URL.
		 */
		@Nullable
		private InputStream getStreamFromResizer(Uri uri) throws IOException {
			String xml = buildXml(uri);
			String serverCacheUrl = "https://images.service.example/resizer/" + EncryptionUtils.md5(xml);
			// uncheck lets the IOException from the POST escape the Supplier and reach this
			// method's caller as thrown.
			return getServerCache(serverCacheUrl)
					.or(uncheck(() -> postServerCache(serverCacheUrl, xml)))
					.or(() -> loadAlternativeImage(uri))
					.orElse(null);
		}
		
		
		private InputStream getStreamOfVimeoThubnails(String videoId) throws IOException {
			try {
				return getStreamFromNetwork(Vimeo.fetchThumbnailUrl(videoId), null);
			}
			catch (JSONException e) {
				// JSON errors are wrapped so the method keeps the downloader's IOException
				// contract.
				throw new IOException(e);
			}
		}

		
		/**
		 * Every ResizerParams name is read from the query, and a missing one maps to null. A vimeo
		 * source is first swapped for its fetched thumbnail URL, so the template receives an
		 * ordinary image URL.
		 */
		private String buildXml(Uri uri) throws IOException {
			ResizerParams[] values = ResizerParams.values();
			Map<String, String> params = new HashMap<>(values.length);

			for (ResizerParams param : values) {
				params.put(param.name(), uri.getQueryParameter(param.name()));
			}
			
			Uri url = Uri.parse(params.get(ResizerParams.url.name()));
			if (MyUriScheme.vimeo.matchStr(url.getScheme())) {
				try {
					params.put(ResizerParams.url.name(), Vimeo.fetchThumbnailUrl(url.getAuthority()));
				}
				catch (JSONException e) {
					throw new IOException(e);
				}
			}
			
			return mTemplate.execute(params);
		}

		
		@SuppressWarnings("null")
		private Template createMustacheTemplate() {
			try {
				return Mustache.compiler().compile(Assets.read(context, TEMPLATE_FILE_NAME));
			}
			catch (IOException e) {
				throw LangUtils.error("Cann't compile Resizer's XML template", e);
			}
		}
		
		
		private static Optional<InputStream> getServerCache(String serverCacheUrl) throws IOException {
			Response response = Httpx.request(serverCacheUrl).addHeader("Accept-Encoding", "identity").execute();
			return getByteStream(response);
		}
		
		private static Optional<InputStream> postServerCache(String serverCacheUrl, String xml) throws IOException {
			Response response = Httpx.request(serverCacheUrl)
					.post(Httpx.MEDIA_TYPE_XML, xml)
					.addHeader("Accept-Encoding", "identity")
					.execute();
			return getByteStream(response);
		}
		
		
		private static Optional<InputStream> getByteStream(Response response) {
			// OkHttp reports -1 for an unknown length, so such a body counts as empty, like any
			// body under 100 bytes.
			boolean hasContent = response.body().contentLength() >= 100;
			if (response.isSuccessful() && hasContent) {
				return Optional.of(response.body().byteStream());
			}
			else {
				// An unused response is closed; a returned stream keeps its response open until
				// that stream is consumed.
				response.close();
				return Optional.empty();
			}
		}
		
		
		/**
		 * Rewrites the resizer URI so that url becomes alt and alt is emptied, then loads it
		 * synchronously through ImageLoader; clearing alt means the rebuilt URI carries no further
		 * fallback. The bitmap is re-encoded as PNG, for which the quality argument has no effect.
		 */
		private static Optional<InputStream> loadAlternativeImage(Uri uri) {
			String alt = uri.getQueryParameter(ResizerParams.alt.name());
			if (LangUtils.isEmpty(alt)) {
				return Optional.empty();
			}

			uri = UrlUtils.replaceQueryParam(uri, ResizerParams.url.name(), alt);
			uri = UrlUtils.replaceQueryParam(uri, ResizerParams.alt.name(), "");
			
			Bitmap bitmap = ImageLoader.getInstance().loadImageSync(uri.toString());
			if (bitmap == null) {
				return Optional.empty();
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
			byte[] byteArray = baos.toByteArray();

			return Optional.of(new ByteArrayInputStream(byteArray));
		}
		
		
		/**
		 * The cast to a type parameter is erased, so any exception is rethrown unchanged while the
		 * compiler treats it as T, letting checked exceptions pass without a throws clause.
		 */
		static <T extends Exception, R> R sneakyThrow(Exception t) throws T{
			throw (T) t;
		}
		
		static <T> Supplier<T> uncheck(ThrowableSupplier<? extends T, ? extends Exception> supplier) {
			return () -> {
				try {
					return supplier.get();
				} catch (Exception e) {
					return sneakyThrow(e);
				}
			};
		}

	}


	/**
	 * Constant names double as query parameter names and as keys of the map handed to the
	 * template, so renaming one changes both the URI format and the template input.
	 */
	private enum ResizerParams {
		width,
		height,
		heightcheck,
		justify,
		url,
		alt,
	}
	
	
	private enum MyUriScheme {
		resizer,
		vimeo,
		UNKNOWN,
		NO_SCHEME
		;

		/**
		 * An empty scheme gives NO_SCHEME; otherwise the result is the first constant whose name
		 * equals the scheme exactly, or UNKNOWN if none does.
		 */
		@SuppressWarnings("null")
		@NonNull
		private static MyUriScheme match(String scheme) {
			if (LangUtils.isEmpty(scheme)) {
				return NO_SCHEME;
			}
			
			for (MyUriScheme e : MyUriScheme.values()) {
				if (e.matchStr(scheme)) {
					return e;
				}
			}
			return UNKNOWN;
		}
		
		boolean matchStr(String scheme) {
			return name().equals(scheme);
		}
	}
	
	
	/**
	 * toString returns the lower-case value written into resizer URIs, not the constant name.
	 */
	public enum ImageJustify {
		TOP("top"),
		BOTTOM("bottom"),
		BELOW("below"),
		LEFT("left"),
		RIGHT("right"),
		NONE("none"),
		;
		
		private final String mValue;
		
		ImageJustify(String value) {
			mValue = value;
		}
		
		@Override
		public String toString() {
			return mValue;
		}
	};
}
