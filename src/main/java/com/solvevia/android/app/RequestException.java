package com.solvevia.android.app;

public class RequestException extends RuntimeException {
    public RequestException(Exception e) {
        super(e);
    }
}
