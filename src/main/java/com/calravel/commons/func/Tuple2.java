/*
 * Immutable pair that keeps its values both in public fields and in the Tuple superclass, with
 * helpers that transform one side or pass both sides to a callback.
 */
package com.calravel.commons.func;

import com.annimon.stream.function.BiConsumer;
import com.annimon.stream.function.BiFunction;

import java.util.Optional;

public final class Tuple2<T1, T2> extends Tuple {
    public final T1 first;
    public final T2 second;

    Tuple2(T1 t1, T2 t2) {
        super(t1, t2);
        this.first = t1;
        this.second = t2;
    }

    @SuppressWarnings("unchecked")
    public T1 get1() {
        // Reads through the superclass's indexed get rather than the field, with an unchecked
        // cast.
        return (T1) get(0);
    }
    @SuppressWarnings("unchecked")
    public T2 get2() {
        return (T2) get(1);
    }

    public <R> Tuple2<R, T2> map1st(Function<T1, R> f) {
        // For example, (a, 1).map1st(String::toUpperCase) gives (A, 1).
        return of(f.apply(first), second);
    }

    public <R> Tuple2<T1, R> map2nd(Function<T2, R> f) {
        return of(first, f.apply(second));
    }

    public <R> Optional<Tuple2<T1, R>> map2ndNull(Function<T2, R> f)  {
        // A null result from f gives an empty Optional instead of a pair with a null second value.
        R found = f.apply(second);
        return found == null
                ? Optional.empty()
                : Optional.of(of(first, found));
    }

    public void run(BiConsumer<T1, T2> consumer) {
        consumer.accept(get1(), get2());
    }

    public <R> R call(BiFunction<T1, T2, R> function) {
        return function.apply(get1(), get2());
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ')';
    }
}
