/*
 * Presents a map as a Seq of its entries. It views the map's entry set directly, so later changes
 * to the map show through iteration, asCollection and map. Grouping and value mapping reuse the
 * collection-based implementation and lazy Guava views.
 */
package com.calravel.commons.func;

import androidx.annotation.Nullable;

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
    public <T> MapWrapper<T, Seq<Map.Entry<K, V>>> groupBy(com.google.common.base.Function<Map.Entry<K, V>, T> groupBy) {
        // Grouping is delegated to a collection wrapper over the entry set, so each group holds
        // the map's own entries.
        return from(mMap.entrySet()).groupBy(groupBy);
    }

    @Override
    public <U> Seq<U> map(com.google.common.base.Function<Map.Entry<K, V>, U> f) {
        // Collections2.transform is a lazy view: f runs again on every iteration and reflects the
        // map's current contents.
        return from(Collections2.transform(asCollection(), f));
    }

    public <U> Seq<U> mapOnValues(final com.google.common.base.Function<V, U> f) {
        return map(new com.google.common.base.Function<Map.Entry<K, V>, U>() {
            @Nullable
            @Override
            public U apply(Map.Entry<K, V> input) {
                return f.apply(input.getValue());
            }
        });
    }

    @Override
    public List<Map.Entry<K, V>> toList() {
        // Copies the entries, unlike asCollection.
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
