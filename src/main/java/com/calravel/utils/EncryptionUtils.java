/*
 * Turns text into its MD5 digest written as lower-case hex.
 */
package com.calravel.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class EncryptionUtils {

	private EncryptionUtils() {
	}

	/** MD5 digest of the UTF-8 bytes of the text, as 32 lower-case hex digits. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Masking with 0xf removes the sign bits that >> keeps, so byte -91 (0xA5) yields
				// "a" then "5".
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java platforms must provide MD5, so this checked exception is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
