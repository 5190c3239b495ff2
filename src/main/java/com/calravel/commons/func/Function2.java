/*
 * Function that takes two arguments, T1 and T2, and returns an R.
 */
package com.calravel.commons.func;

public interface Function2<T1, T2, R> {
    R apply(T1 first, T2 second);
}
