/*
 * Unchecked wrapper that ResultContainer puts around a failure before listeners see it.
 */
package com.calravel.commons.android.app;

public class RequestException extends RuntimeException {
    public RequestException(Exception e) {
        super(e);
    }
}
