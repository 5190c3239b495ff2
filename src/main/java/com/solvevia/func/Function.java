/*
 * Single-method function type that extends both the Annimon Stream and RxJava Function interfaces,
 * so one lambda fits either library. It adds composition helpers and a shared identity.
 */
package com.solvevia.func;

@FunctionalInterface
public interface Function<T, R>
        extends
        com.annimon.stream.function.Function<T, R>,
        io.reactivex.functions.Function<T, R> {
    class Utils {

        private static class Identity implements Function<Object, Object> {
            static Identity INSTANCE = new Identity();

            @Override
            public Object apply(Object o) {
                return o;
            }
        }
    }

    /**
     * f.andThen(g) applies f first and then g; with f = x -> x + 1 and g = x -> x * 2, input 3
     * gives 8.
     */
    default <U> Function<T, U> andThen(Function<? super R, ? extends U> after) {
        return t -> after.apply(apply(t));
    }

    /**
     * f.compose(g) runs g first and feeds its result to f, the reverse order of andThen.
     */
    default <U> Function<U, R> compose(Function<? super U, ? extends T> fn) {
        return v -> apply(fn.apply(v));
    }

    static <T> Function<T, T> identity() {
        // The unchecked cast holds because Identity returns its argument unchanged, whatever the
        // type.
        return (Function<T, T>) Utils.Identity.INSTANCE;
    }
}
