package com.calravel.pma.app.navigation;

import com.google.common.base.CharMatcher;
import com.calravel.commons.funx.Funx;
import com.calravel.commons.lang.LangUtils;
import com.calravel.model.Model;
import com.calravel.rbm.data.Station;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import java.util.Locale;
import java.util.Objects;

public final class NavUtils {
    private final static String URL_PART_HTTP = "http://";
    private final static String URL_PART_HTTPS = "https://";

    public static Optional<String> fixUrl(String url) {
        return Funx.optional(url)
                .map(e -> CharMatcher.whitespace().removeFrom(e))
                .map(value -> hasScheme(value) ? value : prependScheme(value))
                .filter(value -> value.length() > 10)
                .toJava();
    }

    private static boolean hasScheme(String url) {
        String lowerCaseUrl = toLowerCase(url);
        return lowerCaseUrl.startsWith(URL_PART_HTTP)
                || lowerCaseUrl.startsWith(URL_PART_HTTPS);
    }

    private static String prependScheme(String url) {
        // Only leading ':' and '/' characters are stripped, so "://x.org" becomes "x.org" before
        // the prefix is added.
        url = getSchemeDelimiters().trimLeadingFrom(url);
        return URL_PART_HTTP + url;
    }

    private static String toLowerCase(String value) {
        return value.toLowerCase(Locale.ROOT);
    }

    private static CharMatcher getSchemeDelimiters() {
        return CharMatcher.anyOf(":/");
    }

    /**
     * The live selected station comes first, then the primary one. Null stations and empty
     * property values are skipped, and the result is null if neither station yields a value.
     */
    public static String getCurrentOrMainStationProp(Model model, Function<Station,String> prop) {
        return findFirstValidProp(
                Stream.of(model.getLiveSelectedStation(), model.getPrimaryStation()),
                prop, LangUtils::isNotEmpty).orElse(null);
    }

    private static <T,U> Optional<U> findFirstValidProp(Stream<T> data,
            Function<? super T,U> accessor,
            Predicate<? super U> valid) {
        // The stream is lazy, so the accessor does not run for the primary station once the live
        // station gives a valid value.
        return data.filter(Objects::nonNull)
                .map(accessor)
                .filter(valid)
                .findFirst();
    }
}
