/*
 * Checked exception for failures in the login domain; each constructor passes its message and
 * cause on to Exception.
 */
package com.calravel.rbm;

/**
 * Exception in login domain.
 *
 */
public class AuthenticationException extends Exception {
	private static final long serialVersionUID = -1109515165390792153L;

	public AuthenticationException() {
	}

	public AuthenticationException(String message) {
		super(message);
	}

	public AuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}

	public AuthenticationException(Throwable cause) {
		super(cause);
	}
}
