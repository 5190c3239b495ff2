package com.calravel.commons.func;

import j$.util.Optional;
import j$.util.stream.Collector;
import j$.util.stream.Collectors;
import j$.util.stream.Stream;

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
        return Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue);
    }
}
