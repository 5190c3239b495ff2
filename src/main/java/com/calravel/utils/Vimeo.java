/*
 * Resolves a Vimeo video id to a playable stream URL or a thumbnail URL by downloading and parsing
 * Vimeo's JSON endpoints. fetchVideoUrl picks a target Resolution from connection speed and screen
 * size, then searches the h264 object before the progressive array. Both fetches block on the
 * network, so asyncFetchVideoUrl runs fetchVideoUrl in an AsyncTask and hands the result, or null,
 * to the listener.
 */
package com.calravel.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.solvevia.func.Function2;
import com.solvevia.lang.LangUtils;
import com.google.common.collect.Ordering;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vimeo {

	private static final String TAG = Vimeo.class.getSimpleName();
	private static final String PLAYER_CONFIG_URL_TEMPLATE = "https://player.vimeo.com/video/{0}/config";
	private static final String VIDEO_META_DATA_URL_TEMPLATE = "http://vimeo.com/api/v2/video/{0}.json";

	@Nullable
	public static String fetchVideoUrl(Context context, String id) throws IOException, JSONException {
		final String strConfig = readString(MessageFormat.format(PLAYER_CONFIG_URL_TEMPLATE, id));
		// A slow connection forces mobile regardless of screen; only a fast one consults the
		// screen size.
		final Resolution targetResolution = Connectivity.isConnectedFast(context) ? Resolution.byScreenConfiguration(context) : Resolution.mobile;
		final JSONObject files = new JSONObject(strConfig).getJSONObject("request").getJSONObject("files");

		String result = null;

		if (files.has("h264")) {
			result = lookForH264(targetResolution, files.getJSONObject("h264"));
		}

		if (result == null && files.has("progressive")) {
			result = lookForProgressive(targetResolution, files.getJSONArray("progressive"));
		}

		return result;
	}

	/**
	 * First walks down from the target through smaller resolutions; if none is present, walks down
	 * from hd, stopping before the target, so the largest bigger variant wins. E.g. target mobile
	 * with sd and hd present: the first loop misses mobile, the second finds hd.
	 */
	@Nullable
	private static String lookForH264(Resolution target, JSONObject h264) throws JSONException {
		JSONObject variant = null;
		Resolution onwards = target;
		while (variant == null && onwards != null) {
			variant = h264.optJSONObject(onwards.name());
			onwards = onwards.smaller;
		}
		if (variant == null) {
			onwards = Resolution.hd;
			while (variant == null && onwards != target) {
				variant = h264.optJSONObject(onwards.name());
				onwards = onwards.smaller;
			}
		}
		return variant != null ? variant.getString("url") : null;
	}

	/**
	 * Keys variants by height, so two entries of equal height keep only the last URL. The distance
	 * passed to findClosest is the absolute height difference; e.g. target sd (480) against 360
	 * and 720 gives 120 and 240.
	 */
	@Nullable
	private static String lookForProgressive(final Resolution target, JSONArray progressive) throws JSONException {
		final Map<Integer, String> variants = new HashMap<>();
		for (int i = 0, len = progressive.length(); i < len; i++) {
			JSONObject variant = progressive.getJSONObject(i);
			variants.put(variant.getInt("height"), variant.getString("url"));
		}
		return CollectionUtils.findClosest(target, variants.entrySet(), new Function2<Resolution, Map.Entry<Integer, String>, Integer>() {
			@Override
			public Integer apply(Resolution targetResolution, Map.Entry<Integer, String> variant) {
				return Math.abs(targetResolution.height - variant.getKey());
			}
		}, Ordering.natural()).get(0).getValue();
	}

	@Nullable
	public static String fetchThumbnailUrl(String id) throws IOException, JSONException {
		final String strMetaData = readString(MessageFormat.format(VIDEO_META_DATA_URL_TEMPLATE, id));
		final JSONObject metaData = new JSONArray(strMetaData).getJSONObject(0);
		String result = null;
		MetaDataThumbnailField fieldName = MetaDataThumbnailField.thumbnail_large;
		// Tries thumbnail_large, then medium, then small, stopping at the first field for which
		// LangUtils.optString returns non-null.
		while (fieldName != null && result == null) {
			result = LangUtils.optString(metaData, fieldName.name());
			fieldName = fieldName.getSmaller();
		}
		return result;
	}

	private static String readString(String urlStr) throws IOException {
		return readString(new URL(urlStr).openStream());
	}

	/**
	 * Reads the whole stream into memory and decodes it as UTF-8; the finally block closes the
	 * stream even when reading fails.
	 */
	private static String readString(InputStream input) throws IOException {
		try {
			return new String(ByteStreams.toByteArray(input), "utf8");
		} finally {
			Closeables.closeQuietly(input);
		}
	}

	public static AsyncTask asyncFetchVideoUrl(final Context context, final String id, final OnResultListener listener) {
		// A null id or listener is rejected on the calling thread, before any task starts.
		if (id == null) {
			throw new NullPointerException();
		}
		if (listener == null) {
			throw new NullPointerException();
		}
		return new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... voids) {
				try {
					return fetchVideoUrl(context, id);
				} catch (IOException | JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				listener.onResult(result);
			}
		}.execute();
	}

	/**
	 * Each constant points to the next smaller one, forming the chain hd, sd, mobile, null that
	 * lookForH264 walks; names double as h264 JSON keys.
	 */
	private enum Resolution {
		mobile(null, 360),
		sd(mobile, 480),
		hd(sd, 720);

		final Resolution smaller;
		private int height;

		Resolution(Resolution smaller, int height) {
			this.smaller = smaller;
			this.height = height;
		}

		/*package*/ static Resolution byScreenConfiguration(Context context) {
			// The mask isolates the screen-size bits: large and xlarge map to hd, normal to sd,
			// small to mobile, anything else to sd.
			switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
				case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				case Configuration.SCREENLAYOUT_SIZE_LARGE:
					return hd;
				case Configuration.SCREENLAYOUT_SIZE_NORMAL:
					return sd;
				case Configuration.SCREENLAYOUT_SIZE_SMALL:
					return mobile;
				case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
				default:
					return Resolution.sd;
			}
		}
	}

	public static interface OnResultListener {
		public void onResult(String stream);
	}

	/**
	 * Thumbnail fields of the video meta-data returned by Vimeo.
	 */
	/*package*/ static enum MetaDataThumbnailField {
		thumbnail_small,
		thumbnail_medium,
		thumbnail_large;

		/* package */ MetaDataThumbnailField getLarger() {
			switch (this) {
				case thumbnail_small:
					return thumbnail_medium;
				case thumbnail_medium:
					return thumbnail_large;
				case thumbnail_large:
					return null;
				default:
					throw new RuntimeException("Enum missed");
			}
		}

		/* package */ MetaDataThumbnailField getSmaller() {
			switch (this) {
				case thumbnail_small:
					return null;
				case thumbnail_medium:
					return thumbnail_small;
				case thumbnail_large:
					return thumbnail_medium;
				default:
					throw new RuntimeException("Enum missed");
			}
		}
	}
}
