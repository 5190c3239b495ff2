/*
 * Holds either loaded data or a failure; a non-null exception is wrapped in RequestException, and
 * failure is judged only by that field.
 */
package com.calravel.commons.android.app;

import androidx.annotation.Nullable;

public class ResultContainer<T> {

    public final T data;

    @Nullable
    public final RequestException e;

    public ResultContainer(T data, Exception e) {
        this.data = data;
        this.e = e == null ? null : new RequestException(e);
    }

    public boolean isSuccess() {
        return !isFailure();
    }

    public boolean isFailure() {
        return e != null;
    }
}
