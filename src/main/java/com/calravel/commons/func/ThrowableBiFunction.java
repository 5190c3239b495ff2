/*
 * A two-argument function whose apply may throw the checked exception E.
 */
package com.calravel.commons.func;

@FunctionalInterface
public interface ThrowableBiFunction<T, U, R, E extends Throwable> {
    R apply(T t, U u) throws E;
}
