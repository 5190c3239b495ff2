/*
 * Success and failure callbacks for a request, both doing nothing unless overridden.
 */
package com.calravel.commons.android.app;

public interface RequestListener<T> {

    default void onRequestSuccess(T data) {

    }

    default void onRequestFailure(RequestException exception) {

    }

}
