/*
 * Fixed-size heterogeneous tuple whose elements live in one backing array, created through the
 * static of factories that return the typed one-, two- and three-element subclasses. Subclasses
 * read and write slots through get and set by index. Equality, hashing and iteration all work
 * directly on that array.
 */
package com.calravel.commons.func;

import com.calravel.commons.lang.ArrayIterator;

import java.util.Iterator;

public abstract class Tuple implements Iterable<Object> {
    /**
     * Backing array shared by get, set, equals, hashCode and the iterator; its length is the
     * arity.
     */
    private final Object[] mData;

    public static <T1> Tuple1<T1> of(T1 o1) {
        return new Tuple1<>(o1);
    }

    public static <T1, T2> Tuple2<T1, T2> of(T1 o1, T2 o2) {
        return new Tuple2<>(o1, o2);
    }

    public static <T1, T2, T3> Tuple3<T1, T2, T3> of(T1 o1, T2 o2, T3 o3) {
        return new Tuple3<>(o1, o2, o3);
    }

    /**
     * Keeps the passed array itself rather than a copy, so later set calls write into it.
     */
    Tuple(Object... data) {
        this.mData = data;
    }

    public final int arity() {
        return this.mData.length;
    }

    protected final Object get(int index) {
        return this.mData[index];
    }

    protected final void set(int index, Object value) {
        this.mData[index] = value;
    }

    /**
     * Equal only to a tuple of exactly the same runtime class whose elements match pairwise by
     * equals, so tuples of different subclasses never compare equal even with matching values;
     * hashCode uses the same array so the two stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        return this == o || (o != null && getClass() == o.getClass() && java.util.Arrays.equals(mData, ((Tuple) o).mData));
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(mData);
    }

    @Override
    public Iterator<Object> iterator() {
        // Iteration walks the backing array through ArrayIterator in index order.
        return new ArrayIterator<>(this.mData);
    }
}
