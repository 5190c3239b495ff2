package com.calravel.pra.registration.app;

/**
 * Callback for login helpers.
 */

public interface SignInHelperCallback {

    /**
     * email may be null. RegistrationActivity treats a null email as a failed lookup.
     */
    void onUserFound(String email, String firstName, String lastName);
}
