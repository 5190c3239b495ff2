/*
 * Bridges this package's function and tuple types to java.util.function and stream collectors.
 */
package com.calravel.commons.func;

import java.util.stream.Collector;
import java.util.stream.Collectors;

import java.util.Map;

public class JavaInterops {
    public static <T, R> java.util.function.Function<T, R> toJava(Function<T, R> f) {
        return f::apply;
    }

    public static <K, V> Collector<Tuple2<K, V>, ?, Map<K, V>> tuplesIntoMap() {
        // Throws IllegalStateException on a repeated key and NullPointerException on a null value.
        return Collectors.toMap(Tuple2::get1, Tuple2::get2);
    }
}
