/*
 * A checked exception carrying a server Errors list. contains asks whether a given message, such
 * as Errors.LOGIN_TAKEN, is among them.
 */
package com.calravel.rbm;

import com.calravel.rbm.data.Errors;

public class RbmRequestErrorException extends Exception {

    private Errors mMessages;

    public RbmRequestErrorException(Errors errors) {
        mMessages = errors;
    }

    public boolean contains(String message) {
        return mMessages.contains(message);
    }
}
