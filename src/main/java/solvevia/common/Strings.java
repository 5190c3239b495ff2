/*
 * String helpers for finding the common prefix of several strings and for null-aware,
 * case-insensitive comparison.
 */
package solvevia.common;

import androidx.annotation.Nullable;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

public class Strings {

    public static boolean areCharsAtPosEqual(String[] strings, int pos) {
        // An empty array counts as equal; otherwise every string must be longer than pos, since
        // each one's char at pos is read.
        return strings.length == 0 || areCharsAtPosEqualTo(strings, pos, strings[0].charAt(pos));
    }

    private static boolean areCharsAtPosEqualTo(String[] strings, int pos, char charToEqual) {
        return Stream.of(strings).allMatch(s -> s.charAt(pos) == charToEqual);
    }

    public static Optional<String> prefix(String[] strings) {
        // Empty input gives an empty Optional; otherwise the shortest string bounds the scan, so
        // e.g. {"flower","flow","flight"} scans "flow", keeps f and l, stops at o versus i, and
        // returns "fl".
        return Stream.of(strings)
                .min((s1, s2) -> Integers.compare(s1.length(), s2.length()))
                .map(shortestString -> {
                    StringBuilder prefixBuilder = new StringBuilder("");
                    int shortestStringLength = shortestString.length();
                    for (int pos = 0; pos < shortestStringLength; pos++) {
                        if (areCharsAtPosEqual(strings, pos)) {
                            prefixBuilder.append(shortestString.charAt(pos));
                        } else {
                            break;
                        }
                    }
                    return prefixBuilder.toString();
                });
    }

    public static boolean equalsIgnoreCase(@Nullable String lhs, @Nullable String rhs) {
        // Two nulls are equal; a single null is not.
        return  lhs == null ? rhs == null : lhs.equalsIgnoreCase(rhs);
    }

}
