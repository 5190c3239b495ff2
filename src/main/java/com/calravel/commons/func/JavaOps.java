/*
 * Turns Optional-returning lookups into streams of zero or one element, so a flatMap over the
 * lookup drops misses and keeps hits.
 */
package com.calravel.commons.func;

import java.util.Optional;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import java.util.Map;

public class JavaOps {
    private static <T> Stream<T> opt2stream(Optional<T> opt)  {
        return opt.isPresent()
                ? Stream.of(opt.get())
                : Stream.empty();
    }

    @SuppressWarnings("WeakerAccess")
    public static <T, R> Function<T, Stream<R>> opt2stream(Function<T, Optional<R>> lookup)  {
        return t -> opt2stream(lookup.apply(t));
    }

    private static <K, V> Collector<Map.Entry<K, V>, ?, Map<K, V>> entriesIntoMap() {
        // Collectors.toMap throws IllegalStateException when two entries share a key.
        return Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue);
    }
}
