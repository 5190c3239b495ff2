package com.solvevia.func;

class FunctionImpl<T, R> implements Function<T, R> {
    @Override
    public R apply(T elem) {
        return (R) new Object();
    }
}
