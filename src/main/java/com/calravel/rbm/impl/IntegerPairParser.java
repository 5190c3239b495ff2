/*
 * Parses text of comma-separated "a-b" integer pairs and returns the first numbers ordered by the
 * second. parse checks the whole string against SYNTAX first, so the splitting step can index both
 * halves of each pair without bounds checks; a non-matching string is logged and yields an empty
 * list.
 */
package com.calravel.rbm.impl;

import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.calravel.commons.lang.LangUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class IntegerPairParser {
    private static final String TAG = IntegerPairParser.class.getSimpleName();
    /**
     * Whitespace is allowed around every number, dash and comma, but at least one pair is
     * required, so an empty string fails.
     */
    private static final Pattern SYNTAX =
            Pattern.compile("\\s*\\d+\\s*-\\s*\\d+(\\s*,\\s*\\d+\\s*-\\s*\\d+)*\\s*");
    private static final Pattern PAIR_SEPARATOR_PATTERN = Pattern.compile("\\s*,\\s*");
    private static final Pattern INT_SEPARATOR_PATTERN = Pattern.compile("\\s*-\\s*");

    @NonNull
    public static List<Integer> parse(@NonNull String pairsString) {
        List<Integer> list;

        if (isValid(pairsString)) {
            list = parsingValidString(pairsString);
        } else {
            Log.w(TAG, "Invalid station channel order format : \"" + pairsString + "\"");
            // Collections.emptyList is immutable, so callers must not add to the result.
            list = Collections.emptyList();
        }

        return list;
    }

    private static boolean isValid(@NonNull String pairsString) {
        return SYNTAX.matcher(pairsString).matches();
    }

    @NonNull
    private static List<Integer> parsingValidString(String pairsString) {
        // The TreeSet orders by the second number only, so a later pair whose second number is
        // already present is dropped: "5-2, 7-1, 9-2" keeps (7,1) and (5,2) and returns [7, 5].
        Set<Pair<Integer, Integer>> pairs = new TreeSet<Pair<Integer, Integer>>(new PairComparator());
        // Trimming keeps outer padding off the first and last pairs before the dash split.
        for (String stringPair : PAIR_SEPARATOR_PATTERN.split(pairsString.trim())) {
            String[] stringElements = INT_SEPARATOR_PATTERN.split(stringPair);
            Integer firstInt = LangUtils.parseInteger(stringElements[0]);
            Integer secondInt = LangUtils.parseInteger(stringElements[1]);
            pairs.add(new Pair<Integer, Integer>(firstInt, secondInt));
        }
        List<Integer> list = new ArrayList<>(pairs.size());
        for (Pair<Integer, Integer> pair : pairs) {
            list.add(pair.first);
        }
        return list;
    }

    private static class PairComparator implements Comparator<Pair<Integer, Integer>> {
        @Override
        public int compare(Pair<Integer, Integer> pair1, Pair<Integer, Integer> pair2) {
            final int secondInt1 = LangUtils.intValue(pair1.second);
            final int secondInt2 = LangUtils.intValue(pair2.second);
            if (secondInt1 > secondInt2) {
                return 1;
            } else if (secondInt1 < secondInt2) {
                return -1;
            }
            return 0;
        }
    }
}
