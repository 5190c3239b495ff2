/*
 * Seq over the entries of a live map, so iteration and asCollection follow later changes to the
 * map. mapOnValues adapts a function on values into one on entries. groupBy hands the entry set to
 * Seq.from and reuses that grouping.
 */
package com.solvevia.func;

import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MapWrapper<K, V> extends Seq<Map.Entry<K, V>> {
    private final Map<K, V> mMap;

    protected MapWrapper(Map<K, V> map) {
        this.mMap = map;
    }

    public static <K, V> MapWrapper<K, V> from(Map<K, V> map) {
        return new MapWrapper<>(map);
    }

    @Override
    public <T> MapWrapper<T, Seq<Map.Entry<K, V>>> groupBy(com.google.common.base.Function<Map.Entry<K, V>, T> func) {
        return Seq.from(mMap.entrySet()).groupBy(func);
    }

    @Override
    public <U> Seq<U> map(com.google.common.base.Function<Map.Entry<K, V>, U> func) {
        return Seq
                .from(Collections2.transform(asCollection(), func));
    }

    // У Function<Map.Entry<K, V>, ...> отсутствует метод apply(V.class)
    public <U> Seq<U> mapOnValues(final com.google.common.base.Function<V, U> f) {
        return this.map(new com.google.common.base.Function<Map.Entry<K, V>, U>() {
            @Override
            public U apply(Map.Entry<K, V> kvEntry) {
                return f.apply(kvEntry.getValue());
            }
        });
    }

    @Override
    public List<Map.Entry<K, V>> toList() {
        // Copies the entry set into a new list; adding or removing list items leaves the map
        // unchanged.
        return new ArrayList<>(mMap.entrySet());
    }

    @Override
    public Collection<Map.Entry<K, V>> asCollection() {
        return mMap.entrySet();
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        return mMap.entrySet().iterator();
    }
}
