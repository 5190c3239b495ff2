/*
 * One predicate type for Annimon Stream, Guava and RxJava. Implementing test alone is enough for
 * all of them, because applyAsBoolean and apply both delegate to it.
 */
package com.calravel.commons.func;

import com.annimon.stream.function.ToBooleanFunction;

@FunctionalInterface
public interface Predicate<T> extends ToBooleanFunction<T>, com.annimon.stream.function.Predicate<T>, com.google.common.base.Predicate<T>, io.reactivex.functions.Predicate<T>{

    @Override
    default boolean applyAsBoolean(T v) {
        return test(v);
    }

    @Override
    default boolean apply(T input) {
        return test(input);
    }

    default Predicate<T> negate() {
        return (v) -> !test(v);
    }
}
