/*
 * Static helpers for comparing arrays and for reading elements with a fallback.
 */
package com.solvevia.common;

import com.solvevia.lang.LangUtils;

import java.util.TreeSet;

public final class Arrays {

    public static <T> boolean equalAsSets(T[] l, T[] r) {
        // TreeSet needs comparable elements and ignores order and duplicates, so {1, 2, 2} and {2,
        // 1} count as equal.
        TreeSet<T> ls = new TreeSet<>(java.util.Arrays.asList(l));
        TreeSet<T> rs = new TreeSet<>(java.util.Arrays.asList(r));

        return ls.equals(rs);
    }

    public static boolean containsOnly(int[] array, int value) {
        for (int element : array) {
            if (value != element) {
                return false;
            }
        }

        // An empty array also yields true.
        return true;
    }

    public static <T> T getElement(T[] array, int index, T def) {
        // def is returned for an empty array, an index past the end, or a null slot; index 5 on a
        // length-3 array gives def.
        return LangUtils.isEmpty(array) || array.length < index + 1 || array[index] == null
                ? def : array[index];
    }

}
