/*
 * Base for wrappers that hand out an interface-typed front for an implementation; it keeps the
 * one-interface array and the interface's class loader that a dynamic proxy needs.
 */
package com.calravel.commons.android.app;

public abstract class AsyncWrapper<T> {
    public static final Object DEFAULT_CACHE_KEY = new Object();

    protected final T implementation;
    protected final ClassLoader classLoader;
    protected final Class<?>[] interfaces;
    public AsyncWrapper(Class<T> clazz, T implementation) {
        interfaces = new Class[]{clazz};
        this.classLoader = clazz.getClassLoader();
        this.implementation = implementation;
    }

    /**
     * Both shorter overloads pass a cache timeout of 0, and the one-argument form also uses
     * DEFAULT_CACHE_KEY.
     */
    public T request(Object cacheKey, RequestListener<?> listener) {
        return request(cacheKey, 0, listener);
    }

    public T request(RequestListener<?> listener) {
        return request(AsyncWrapper.DEFAULT_CACHE_KEY, 0, listener);
    }

    public abstract T request(Object cacheKey, long cacheTimeout, RequestListener<?> listener);

}
