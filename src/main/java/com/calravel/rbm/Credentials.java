package com.calravel.rbm;

import java.io.Serializable;

/** The login and password of an RBM user account. */
public class Credentials implements Serializable {
    /**
     * Serializable with public fields, so the password is part of the serialized form.
     */
    private static final long serialVersionUID = 1L;

    public final String username;
    public final String password;

    public Credentials(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
