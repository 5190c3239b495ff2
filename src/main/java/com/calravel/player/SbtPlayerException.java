/*
 * Turns whatever a player reports as an error into one exception type for listeners, keeping an
 * original throwable as the cause.
 */
package com.calravel.player;

/** Playback failure reported to {@link SbtPlayer.Listener#onError(SbtPlayerException)}; the cause tells why. */
public class SbtPlayerException extends Exception {

	public SbtPlayerException(String message, Throwable cause) {
		super(message, cause);
	}

	public static SbtPlayerException from(Object error) {
		if (error instanceof SbtPlayerException) {
			return (SbtPlayerException) error;
		}
		// A non-throwable, null included, becomes its String.valueOf text with no cause.
		return error instanceof Throwable
				? new SbtPlayerException(((Throwable) error).getMessage(), (Throwable) error)
				: new SbtPlayerException(String.valueOf(error), null);
	}
}
