/*
 * Static entry points that start a Match on a value or turn a nullable or java.util.Optional value
 * into this package's Optional.
 */
package com.calravel.commons.funx;

import javax.annotation.Nullable;

public final class Funx {

	private Funx() {}

	public static <T, R> Match<T, R> match(T match) {
		return new Match<>(match);
	}

	public static <T> Optional<T> optional(@Nullable T maybe) {
		return Optional.from(maybe);
	}

	public static <T> Optional<T> of(java.util.Optional<T> maybe) {
		return Optional.from(maybe);
	}

}
