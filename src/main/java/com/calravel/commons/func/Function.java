package com.calravel.commons.func;

/**
 * Merges the com.annimon.stream and RxJava 2 apply methods. The merged method declares no checked
 * exceptions, so lambdas cannot throw them.
 */
@FunctionalInterface
public interface Function<T, R>
        extends com.annimon.stream.function.Function<T, R>, io.reactivex.functions.Function<T, R>
{
    /**
     *
     * @param f The function to be used
     * @return A functional composition
     */
    default <U> Function<T, U> andThen(Function<? super R, ? extends U> f) {
        return a -> f.apply(apply(a));
    }

    default <U> Function<U, R> compose(Function<? super U, ? extends T> f) {
        return a -> apply(f.apply(a));
    }

    /**
     *
     * @return a function that returns its argument unchanged
     */
    @SuppressWarnings("unchecked")
    static <T> Function<T, T> identity() {
        // A single shared instance is cast to any T, since it returns its argument unchanged.
        return (Function<T, T>) Utils.Identity.INSTANCE;
    }

    class Utils {
        private static class Identity implements Function<Object, Object> {
            static Identity INSTANCE = new Identity();

            @Override
            public Object apply(Object o) {
                return o;
            }
        }
    }
}
