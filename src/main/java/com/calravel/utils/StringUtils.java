package com.calravel.utils;

import android.util.Patterns;

public final class StringUtils {

	private StringUtils() {
	}

	/** Whether the text is null, empty or only white space. */
	public static boolean isBlank(String text) {
		return text == null || text.trim().isEmpty();
	}

	public static boolean isEmailValid(String email) {
		// Null is invalid, and the whole text must match Android's email pattern.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
