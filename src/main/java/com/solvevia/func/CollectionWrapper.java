package com.solvevia.func;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Seq over a live collection: iteration and asCollection reflect later changes to the wrapped
 * collection, while toList and map take copies. groupBy buckets elements by a key function into a
 * MapWrapper whose values are Seqs.
 */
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
    public <U> MapWrapper<U, Seq<T>> groupBy(com.google.common.base.Function<T, U> func) {
        return MapWrapper
                .from(
                        Maps.transformValues(
                                Multimaps.index(mCollection, func).asMap(),
                                CollToSeqFunc.cast()
                        )
                );
    }

    /**
     * Applies func eagerly, once per element, into an immutable list.
     */
    @Override
    public <U> Seq<U> map(com.google.common.base.Function<T, U> func) {
        // работает как map:
        // Object::toString => seq<String>
        return Seq.from(FluentIterable.from(mCollection)
                .transform(func)
                .toList());
    }

    @Override
    public Collection<T> asCollection() {
        return mCollection;
    }

    @Override
    public List<T> toList() {
        // Copies, so changes to the returned list do not reach the wrapped collection.
        return new ArrayList<>(mCollection);
    }

    /**
     * One shared instance serves every element type; the unchecked casts hold because apply only
     * passes the collection to Seq.from and generics are erased at runtime.
     */
    private static class CollToSeqFunc implements com.google.common.base.Function<Collection<Object>, Seq<Object>> {

        private static final com.google.common.base.Function<Collection<Object>, Seq<Object>> instance = new CollToSeqFunc();

        @Override
        public Seq<Object> apply(Collection<Object> input) {
            return Seq.from(input);
        }

        private static <R, T> com.google.common.base.Function<R, T> cast1() {
            return (com.google.common.base.Function<R, T>) instance;
        }

        public static <E> com.google.common.base.Function<Collection<E>, Seq<E>> cast() {
            return cast1();
        }
    }
}
