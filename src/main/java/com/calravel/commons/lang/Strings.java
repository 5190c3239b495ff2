/*
 * String helpers, chiefly finding the longest common prefix of a word array by testing each
 * character position across every word.
 */
package com.calravel.commons.lang;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

public class Strings {

	/**
	 * An empty array counts as equal; otherwise every word must be longer than pos, or charAt
	 * throws.
	 */
	public static boolean areCharsAtPosEqual(String[] words, int pos) {
		return words.length == 0 || areCharsAtPosEqualTo(words, pos, words[0].charAt(pos));
	}


	private static boolean areCharsAtPosEqualTo(String[] words, int pos, char character) {
		return Stream.of(words).allMatch((word) -> word.charAt(pos) == character);
	}


	/**
	 * Extends along the shortest word while all words agree. For "flow" and "flight" it stops at
	 * index 2 and gives "fl"; an empty array gives an empty Optional.
	 */
	public static Optional<String> prefix(String[] words) {
		return Stream.of(words)
				.min((w1, w2) -> Integers.compare(w1.length(), w2.length()))
				.map((word) -> {
					final StringBuilder result = new StringBuilder("");
					for (int i = 0, len = word.length(); i < len && areCharsAtPosEqual(words, i); i++) {
						result.append(word.charAt(i));
					}
					return result.toString();
				});
	}


	public static boolean equalsIgnoreCase(String left, String right) {
		return left == null ? right == null : left.equalsIgnoreCase(right);
	} 
	
	
	public static String truncate(String text, int length) {
		return text.length() > length ? text.substring(0, length) : text;
	}


	public static boolean equalsAnyIgnoreCase(String target, String... matches) {
		for (final String match : matches) {
			if (equalsIgnoreCase(target, match)) {
				return true;
			}
		}
		return false;
	}


	public static String nullToEmpty(String text) {
		return text == null ? "" : text; 
	}


}
