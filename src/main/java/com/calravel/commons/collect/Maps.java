/*
 * Builds HashMaps that fill in missing values on lookup.
 */
package com.calravel.commons.collect;

import com.annimon.stream.function.Function;
import com.annimon.stream.function.Supplier;

import java.util.HashMap;
import java.util.Map;

public class Maps {

    public static <K, V> Map<K, V> hashMapGen(Function<K, V> gen) {
        return new HashMap<K, V>() {
            @Override
            public V get(Object k) {
                @SuppressWarnings("unchecked") V value = super.get(k);
                // A missing key, or one mapped to null, gets a generated value stored and
                // returned; e.g. hashMapInit(ArrayList::new).get("a") creates a list once and
                // returns that list on every later get.
                if (value == null) {
                    //noinspection unchecked
                    value = gen.apply((K) k);
                    super.put((K) k, value);
                }
                return value;
            }
        };
    }

    public static <K, V> Map<K, V> hashMapInit(Supplier<V> init) {
        return hashMapGen(k -> init.get());
    }

}
