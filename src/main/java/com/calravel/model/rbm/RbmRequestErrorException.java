package com.calravel.model.rbm;

import com.calravel.model.rbm.data.Errors;

public class RbmRequestErrorException extends Exception {

    private Errors mMessages;

    public RbmRequestErrorException(Errors errors) {
        mMessages = errors;
    }

    public boolean contains(String message) {
        return mMessages.contains(message);
    }
}
