/*
 * Abstract iterable with grouping and mapping. from wraps a collection without copying it, so the
 * sequence reflects later changes to that collection.
 */
package com.calravel.commons.func;

import java.util.Collection;
import java.util.List;

public abstract class Seq<T> implements Iterable<T> {

    public static <T> Seq<T> from(Collection<T> collection) {
        return new CollectionWrapper<>(collection);
    }

    public abstract <U> MapWrapper<U, Seq<T>> groupBy(com.google.common.base.Function<T, U> groupBy);

    public abstract <U> Seq<U> map(com.google.common.base.Function<T, U> f);

    public abstract Collection<T> asCollection();

    public abstract List<T> toList();
}
