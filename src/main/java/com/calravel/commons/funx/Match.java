/*
 * Runs type-based branching over one value, starting from a Match on it. is(Class) builds a
 * Resolver that tests the value's runtime class once, and then(consumer) or yield(function) runs
 * only the first branch whose class is the value's class or a supertype. A miss returns a Continue
 * object that carries the value on to the next is test. After a hit the chain switches to Finished
 * objects, whose is, then and yield calls ignore their arguments. In the yield chain the first
 * result travels through every later step, and toJavaOptional returns it, or empty when no branch
 * matched.
 */
package com.calravel.commons.funx;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Pattern matching.
 *
 * @param <T> type to match
 * @param <R> type of the value yielded
 */
public final class Match<T, R> {

	/**
	 * These instances are stateless and shared, and the unchecked casts in the getters hold
	 * because they carry no typed data.
	 */
	static final IsThen<?>
		IS_THEN_FINISHED = new IsThenFinished<>();

	static final Then<?, ?>
		THEN_FINISHED = new ThenFinished<>();

	static  <T> IsThen<T> getIsThenFinished() {
		return (IsThen<T>) IS_THEN_FINISHED;
	}

	static <T, C> Then<T, C> getThenFinished() {
		return (Then<T, C>) THEN_FINISHED;
	}


	public static interface IsThen<T> {

		<C> Then<T, C> is(Class<C> match);
	}

	public static interface Then<T, C> {

		/**
		 * Example: for the value "a", is(Integer.class) sets isTrue to false, and then returns
		 * IsThenContinue("a"). A following is(CharSequence.class).then(c) calls c with "a" and
		 * returns the finished marker.
		 */
		static <T, C> IsThen<T> then(T t, Consumer<? super C> consumer, boolean isTrue) {
			if (isTrue) {
				consumer.accept((C) t);
				return Match.getIsThenFinished();
			}
			return new IsThenContinue<>(t);
		}

		IsThen<T> then(Consumer<? super C> consumer);
	}


	public static interface IsYield<T, R> {
		<C> Yield<T, C, R> is(Class<C> match);
		java.util.Optional<R> toJavaOptional();
	}

	public static interface Yield<T, C, R> {

		static <T, C, R> IsYield<T, R> yield(T t, Function<? super C, ? extends R> fun, boolean isTrue) {
			if (isTrue) {
				// On a match the function runs at once, so its side effects happen once and in
				// branch order.
				final R r = fun.apply((C) t);
				return new IsYieldFinished<>(r);
			}
			return new IsYieldContinue<>(t);
		}

		IsYield<T, R> yield(Function<? super C, ? extends R> fun);
	}



	private final T match;


	Match(T match) {
		this.match = match;
	}


	public <C> Resolver<T, C, R> is(Class<C> clz) {
		return new Resolver<>(match, clz);
	}



	static class IsThenFinished<T> implements IsThen<T> {
		@Override
		public <C> Then<T, C> is(Class<C> match) {
			return Match.getThenFinished();
		}
	}

	static class IsThenContinue<T> implements IsThen<T> {

		private final T match;

		IsThenContinue(T match) {
			this.match = match;
		}

		@Override
		public <C> Then<T, C> is(Class<C> match) {
			return new ThenContinue<>(this.match, match);
		}
	}

	static class ThenFinished<T, C> implements Then<T, C> {
		@Override
		public IsThen<T> then(Consumer<? super C> consumer) {
			return getIsThenFinished();
		}
	}

	static class ThenContinue<T, C> implements Then<T, C> {

		private final boolean isTrue;
		private final T match;

		ThenContinue(T match, Class<C> clz) {
			this.match = match;
			// A null value throws NullPointerException here, as it does in Resolver and
			// YieldContinue, because getClass is called on it.
			this.isTrue = clz.isAssignableFrom(match.getClass());
		}


		@Override
		public IsThen<T> then(Consumer<? super C> consumer) {
			return Then.then(match, consumer, isTrue);
		}

	}


	private static class IsYieldFinished<T, R> implements IsYield<T, R> {

		private final R yield;

		IsYieldFinished(R yield) {
			this.yield = yield;
		}


		@Override
		public <C> Yield<T, C, R> is(Class<C> match) {
			// Keeps the earlier result whatever the class is, so no later branch can replace it.
			return new YieldFinished<>(yield);
		}

		@Override
		public java.util.Optional<R> toJavaOptional() {
			// Optional.of throws NullPointerException if the matched function returned null.
			return java.util.Optional.of(yield);
		}
	}

	static class IsYieldContinue<T, R> implements IsYield<T, R> {

		private final T yield;

		IsYieldContinue(T yield) {
			this.yield = yield;
		}


		@Override
		public <C> Yield<T, C, R> is(Class<C> match) {
			return new YieldContinue<>(yield, match);
		}

		@Override
		public java.util.Optional<R> toJavaOptional() {
			return java.util.Optional.empty();
		}
	}

	private static class YieldFinished<T, C, R> implements Yield<T, C, R> {

		private final R result;

		YieldFinished(R result) {
			this.result = result;
		}


		@Override
		public IsYield<T, R> yield(Function<? super C, ? extends R> fun) {
			return new IsYieldFinished<>(result);
		}
	}

	private static class YieldContinue<T, C, R> implements Yield<T, C, R> {

		private final boolean isTrue;
		private final T yield;

		YieldContinue(T yield, Class<C> clz) {
			this.yield = yield;
			this.isTrue = clz.isAssignableFrom(yield.getClass());
		}


		@Override
		public IsYield<T, R> yield(Function<? super C, ? extends R> fun) {
			return Yield.yield(yield, fun, isTrue);
		}
	}


	public static class Resolver<T, C, R> {

		private final boolean isTrue;
		private final T t;

		Resolver(T t, Class<C> clz) {
			this.t = t;
			this.isTrue = clz.isAssignableFrom(t.getClass());
		}

		public IsThen<T> then(Consumer<? super C> consumer) {
			return Then.then(t, consumer, isTrue);
		}

		public IsYield<T, R> yield(Function<? super C, ? extends R> fun) {
			return Yield.yield(t, fun, isTrue);
		}
	}

}
