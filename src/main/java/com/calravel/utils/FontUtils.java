package com.calravel.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public final class FontUtils {

	private static final String FONTS_DIR = "fonts/";
	/**
	 * Guarded by the synchronized method. A typeface is created once per font name and kept for
	 * the app's life.
	 */
	private static final Map<String, Typeface> sCache = new HashMap<>();

	private FontUtils() {
	}

	/** The typeface of the font file {@code fontName} in the app's assets folder {@code fonts/}, loaded once. */
	public static synchronized Typeface fontTypeface(Context context, String fontName) {
		Typeface typeface = sCache.get(fontName);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), FONTS_DIR + fontName);
			sCache.put(fontName, typeface);
		}
		return typeface;
	}
}
