/*
 * Holds items in a synchronized list that callers may change from several threads. forAll walks a
 * snapshot, so consumers can add or remove items during the walk.
 */
package com.calravel.commons.lang;

import com.calravel.commons.func.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListContainter<T> {

    protected final List<T> list = Collections.synchronizedList(new ArrayList<>());

    /**
     * Returns the live synchronized list, not a copy.
     */
    public List<T> getList() {
        return list;
    }

    public void add(T item) {
        list.add(item);
    }

    public void addAll(T... items) {
        list.addAll(java.util.Arrays.asList(items));
    }

    public void remove(T item) {
        // When duplicates exist, only the first equal element is removed.
        list.remove(item);
    }

    public void clear() {
        list.clear();
    }

    public void forAll(Consumer<T> consumer) {
        for (T t : new ArrayList<>(list)) {
            consumer.accept(t);
        }
    }

}
