/*
 * Scores how alike two strings are with Jaro-Winkler. The Jaro part counts characters that match
 * within a window, less half of those found out of order. A shared prefix of up to four characters
 * then raises the score. Both inputs are lowercased with Locale.ROOT first.
 */
package com.calravel.pra.common;

import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Similarity of strings.
 */
public final class StringMetrics {

    private static final double WINKLER_PREFIX_SCALE = 0.1;
    private static final int WINKLER_MAX_PREFIX = 4;

    private StringMetrics() {
    }

    /**
     * Jaro-Winkler similarity of the two strings compared without case: 1 for equal strings, 0 for strings with
     * nothing in common or when either is null.
     */
    public static float distanceJaroWinklerIgnoreCaseAndNull(@Nullable String s1, @Nullable String s2) {
        if (s1 == null || s2 == null) {
            return 0f;
        }
        return (float) jaroWinkler(s1.toLowerCase(Locale.ROOT), s2.toLowerCase(Locale.ROOT));
    }

    private static double jaroWinkler(String s1, String s2) {
        double jaro = jaro(s1, s2);
        int prefix = 0;
        // Each shared leading character, up to 4, closes 10% of the remaining gap to 1. With jaro
        // 0.9 and a 4-character prefix: 0.9 + 4 × 0.1 × 0.1 = 0.94.
        int maxPrefix = Math.min(WINKLER_MAX_PREFIX, Math.min(s1.length(), s2.length()));
        while (prefix < maxPrefix && s1.charAt(prefix) == s2.charAt(prefix)) {
            prefix++;
        }
        return jaro + prefix * WINKLER_PREFIX_SCALE * (1.0 - jaro);
    }

    private static double jaro(String s1, String s2) {
        int len1 = s1.length();
        int len2 = s2.length();
        // Two empty strings count as equal; if only one is empty, they have nothing in common.
        if (len1 == 0 && len2 == 0) {
            return 1.0;
        }
        if (len1 == 0 || len2 == 0) {
            return 0.0;
        }
        // Characters match only if at most this many positions apart: lengths 6 and 4 give 6 / 2 −
        // 1 = 2, and max(0, …) keeps single-character strings at 0.
        int window = Math.max(0, Math.max(len1, len2) / 2 - 1);
        boolean[] matched1 = new boolean[len1];
        boolean[] matched2 = new boolean[len2];
        int matches = 0;
        for (int i = 0; i < len1; i++) {
            int from = Math.max(0, i - window);
            int to = Math.min(len2 - 1, i + window);
            for (int j = from; j <= to; j++) {
                // Each character of s2 can be used once, and the first free match in the window
                // wins.
                if (!matched2[j] && s1.charAt(i) == s2.charAt(j)) {
                    matched1[i] = true;
                    matched2[j] = true;
                    matches++;
                    break;
                }
            }
        }
        if (matches == 0) {
            return 0.0;
        }
        int transpositions = 0;
        // Pairs the matched characters of both strings in order; each pair that differs counts as
        // half a transposition.
        for (int i = 0, j = 0; i < len1; i++) {
            if (matched1[i]) {
                while (!matched2[j]) {
                    j++;
                }
                if (s1.charAt(i) != s2.charAt(j)) {
                    transpositions++;
                }
                j++;
            }
        }
        double m = matches;
        // Mean of three ratios. For "martha" and "marhta", all 6 characters match with 2 pairs out
        // of order: (1 + 1 + (6 − 1) / 6) / 3 ≈ 0.944.
        return (m / len1 + m / len2 + (m - transpositions / 2.0) / m) / 3.0;
    }
}
