package com.calravel.exception;

/**
 * The network can't be reached.
 */
public class NetworkException extends Exception {

	/**
	 * The message describes the problem; no cause is kept.
	 */
	public NetworkException(String message) {
		super(message);
	}
}
