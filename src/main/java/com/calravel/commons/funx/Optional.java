/*
 * A holder of a value that may be absent, where null means absent: from maps null to the shared
 * EMPTY instance, and map, flatMap and filter return empty whenever nothing is held, without
 * calling the function. toJava and from(java.util.Optional) convert to and from the JDK type
 * through null.
 */
package com.calravel.commons.funx;

import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nullable;

/**
 * A value that may be absent, convertible to and from {@link java.util.Optional}.
 *
 * @param <T> type of the value
 */
public final class Optional<T> {

	private static final Optional<?> EMPTY = new Optional<>(null);

	@Nullable
	private final T value;

	private Optional(@Nullable T value) {
		this.value = value;
	}

	@SuppressWarnings("unchecked")
	public static <T> Optional<T> empty() {
		return (Optional<T>) EMPTY;
	}

	public static <T> Optional<T> from(@Nullable T value) {
		return value == null ? empty() : new Optional<>(value);
	}

	public static <T> Optional<T> from(java.util.Optional<T> optional) {
		return from(optional.orElse(null));
	}

	public boolean isNotEmpty() {
		return value != null;
	}

	@Nullable
	public T orNull() {
		return value;
	}

	public <R> Optional<R> map(Function<? super T, ? extends R> mapper) {
		// A mapper that returns null also gives empty, since its result goes through from.
		return value == null ? empty() : from(mapper.apply(value));
	}

	public <R> Optional<R> flatMap(Function<? super T, Optional<R>> mapper) {
		return value == null ? empty() : mapper.apply(value);
	}

	public Optional<T> filter(Predicate<? super T> predicate) {
		// An empty Optional returns itself without testing the predicate.
		return value == null || predicate.test(value) ? this : empty();
	}

	public java.util.Optional<T> toJava() {
		return java.util.Optional.ofNullable(value);
	}
}
