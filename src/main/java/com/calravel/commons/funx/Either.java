/*
 * Holds either a left or a right value and tells which by which field is non-null. mapBoth
 * transforms whichever side is present, and map, mapRight and mapLeft delegate to it with the
 * identity function on the other side.
 */
package com.calravel.commons.funx;

import java.util.function.Function;

import java.util.NoSuchElementException;

public final class Either<L, R> {

	/**
	 * Every id() call shares this one identity function, and the unchecked cast there holds
	 * because it returns its argument unchanged.
	 */
	private static final Function<Object, Object> FUN_ID = o -> o;

	private final L left;
	private final R right;

	private Either(L left, R right) {
		this.left = left;
		this.right = right;
	}

	public static <L, R> Either<L, R> right(R right) {
		return new Either<>(null, right);
	}

	public static <L, R> Either<L, R> left(L left) {
		return new Either<>(left, null);
	}


	public boolean isRight() {
		return right != null;
	}

	public boolean isLeft() {
		return left != null;
	}


	public R getRight() {
		if (! isRight()) {
			throw new NoSuchElementException("Either.right");
		}
		return right;
	}

	public L getLeft() {
		if (! isLeft()) {
			throw new NoSuchElementException("Either.left");
		}
		return left;
	}


	public <A, B> Either<A, B> mapBoth(
			Function<L, A> mapLeft,
			Function<R, B> mapRight
	) {
		// A value built from right(null) or left(null) is neither left nor right, so it takes the
		// else branch, where getRight throws NoSuchElementException.
		if (isLeft()) {
			final A a = mapLeft.apply(getLeft());
			return left(a);
		} else {
			final B b = mapRight.apply(getRight());
			return right(b);
		}
	}

	public <T> Either<L, T> map(Function<R, T> fun) {
		return mapBoth(id(), fun);
	}

	public <T> Either<L, T> mapRight(Function<R, T> fun) {
		return map(fun);
	}

	public <T> Either<T, R> mapLeft(Function<L, T> fun) {
		return mapBoth(fun, id());
	}


	@SuppressWarnings("unchecked")
	public static <T> Function<T, T> id() {
		return (Function<T, T>) FUN_ID;
	}

}
