/*
 * Backs a Seq with an existing collection without copying it, so iteration and asCollection see
 * later changes to that collection, while toList and map take snapshots. groupBy indexes the
 * elements into lists keyed by the grouping function and exposes each list as a Seq.
 */
package com.calravel.commons.func;

import androidx.annotation.Nullable;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

class CollectionWrapper<T> extends Seq<T> {
    private final Collection<T> mCollection;

    CollectionWrapper(Collection<T> collection) {
        this.mCollection = collection;
    }

    @Override
    public Iterator<T> iterator() {
        return mCollection.iterator();
    }

    @Override
    public <U> MapWrapper<U, Seq<T>> groupBy(com.google.common.base.Function<T, U> groupBy) {
        // Multimaps.index keeps keys in first-seen order and elements in encounter order, and it
        // rejects null elements and null keys. transformValues is a lazy view, so each lookup
        // wraps its group in a new Seq. For example, [ab, ac, b] grouped by first letter gives
        // a→[ab, ac] and b→[b].
        return MapWrapper.from(
                Maps.transformValues(Multimaps.index(mCollection, groupBy).asMap(), CollToSeqFunc.cast())
        );
    }

    @Override
    public <U> Seq<U> map(com.google.common.base.Function<T, U> f) {
        // The result is an immutable copy, so f runs once per element right away and must not
        // return null.
        return Seq.from(FluentIterable.from(this.mCollection).transform(f).toList());
    }

    @Override
    public Collection<T> asCollection() {
        return mCollection;
    }

    @Override
    public List<T> toList() {
        return new ArrayList<>(mCollection);
    }

    private static class CollToSeqFunc implements com.google.common.base.Function<Collection<Object>, Seq<Object>> {

        private static final com.google.common.base.Function<Collection<Object>, Seq<Object>> instance = new CollToSeqFunc();

        @SuppressWarnings("unchecked")
        private static <R, T> com.google.common.base.Function<R, T> cast1() {
            // One shared instance serves every element type because apply only wraps the
            // collection and never inspects its elements.
            return (com.google.common.base.Function<R, T>) instance;
        }

        public static <E> com.google.common.base.Function<Collection<E>, Seq<E>> cast() {
            return cast1();
        }

        @Nullable
        @Override
        public Seq<Object> apply(@Nullable Collection<Object> input) {
            return Seq.from(input);
        }
    }

}
