/*
 * Turns an interface implementation into a dynamic proxy whose calls run in the background and
 * report through a listener instead of returning a value. Each call, other than Object's own
 * methods, starts its own RequestTask on the AsyncTask thread pool. That task invokes the same
 * method on the wrapped implementation and hands the return value or the failure to the listener
 * when it finishes, while the proxy returns null at once.
 */
package com.calravel.commons.android.app;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class AsyncTaskWrapper<T> extends AsyncWrapper<T> {

    public AsyncTaskWrapper(Class<T> clazz, T implementation) {
        super(clazz, implementation);
    }

    @Override
    public T request(Object cacheKey, long cacheTimeout, RequestListener<?> listener) {
        MyInvocationHandler<T> handler = new MyInvocationHandler<>(implementation, listener);
        //noinspection unchecked
        return (T) Proxy.newProxyInstance(classLoader, interfaces, handler);
    }

    private static class MyInvocationHandler<T> implements InvocationHandler {

        final T implementation;
        private final RequestListener<?> mRequestListener;

        MyInvocationHandler(T implementation, RequestListener<?> requestListener) {
            this.implementation = implementation;
            mRequestListener = requestListener;
        }

        @Nullable
        @Override
        public Object invoke(Object o, final Method method, final Object... args) throws Throwable {
            // equals, hashCode and toString are answered at once by the handler itself rather than
            // sent to a background task.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            new RequestTask() {
                @Override
                public Object loadDataFromNetwork() throws Exception {
                    return method.invoke(implementation, args);
                }
            }.execute(AsyncTask.THREAD_POOL_EXECUTOR, mRequestListener);
            return null;
        }
    }

}
