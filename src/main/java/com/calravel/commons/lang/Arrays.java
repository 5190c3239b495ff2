package com.calravel.commons.lang;

import java.util.TreeSet;

public final class Arrays {

	/**
	 * Compares arrays as Sets to match only by content.
	 * Does't respect between elemnts of array (order, repetitions). Useful for test.
	 *
	 * @param expected array
	 * @param other array
	 * @param <T> elements type
	 * @return true when arrays containt the same content (values)
	 */
	public static <T> boolean equalAsSets(T[] expected, T[] other) {
        // TreeSet compares with compareTo, so elements must be Comparable and non-null. Duplicates
        // collapse, so {1, 1, 2} equals {2, 1}.
        final TreeSet<T> left = new TreeSet<>(java.util.Arrays.asList(expected));
        final TreeSet<T> right = new TreeSet<>(java.util.Arrays.asList(other));
        return left.equals(right);
	}
	
	
	/**
	 * An empty array returns true.
	 */
	public static boolean containsOnly(int[] positions, int expected) {
		for (int position : positions) {
			if (expected != position) {
				return false;
			}
		}
		return true;
	}


	/**
	 * The default is returned for a null or empty array, an index past the end, or a null slot.
	 * For example, getElement({"a"}, 1, "x") gives "x".
	 */
	public static <T> T getElement(T[] array, int idx, T defaultValue) {
		return LangUtils.isNotEmpty(array) && array.length >= idx + 1 && array[idx] != null
				? array[idx]
				: defaultValue;
	}

}
