package com.calravel.pra.common.retrofit;

import java.util.LinkedHashMap;

/**
 * Query parameters of a request (a Retrofit {@code @QueryMap}).
 */
public class ParamSet<K, V> extends LinkedHashMap<K, V> {

    /**
     * A new, mutable map that keeps the query parameters in insertion order.
     */
    public static <K, V> ParamSet<K, V> empty() {
        return new ParamSet<>();
    }
}
