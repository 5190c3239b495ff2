/*
 * Package-private Function implementation whose apply ignores its argument.
 */
package com.solvevia.func;

import com.calravel.commons.func.Function;

class FunctionImpl<T, R> implements Function<T, R> {
    @Override
    public R apply(T elem) {
        return (R) new Object();
    }
}
