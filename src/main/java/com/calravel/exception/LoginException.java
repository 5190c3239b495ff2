package com.calravel.exception;

/**
 * The login data given by the user can't be used (e.g. an empty user name or password).
 */
public class LoginException extends Exception {

	/**
	 * The message describes the problem; no cause is kept.
	 */
	public LoginException(String message) {
		super(message);
	}
}
