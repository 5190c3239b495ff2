/*
 * Finds the nearest cause of the given type or a subtype, skipping the throwable itself, or
 * returns null if there is none.
 */
package com.calravel.commons.lang;

public final class Exceptions {
	
	public static Throwable findCause(Throwable t, Class<? extends Throwable> clz) {
		final Throwable cause = t.getCause();
		if (cause == null) {
			return null;
		}
		return clz.isAssignableFrom(cause.getClass())
				? cause
				: findCause(cause, clz);
	}
	
}
