/*
 * Static helpers for null-tolerant comparison and unboxing, quiet number parsing, assertion and
 * error factories, emptiness checks, defaults, and rethrowing checked exceptions. check supplies
 * the default for listOrEmpty, throwUnchecked backs uncheck and tryIt, and the error and wtf
 * factories build the nested ApplicationErrorException.
 */
package com.calravel.commons.lang;

import com.annimon.stream.function.ThrowableFunction;
import com.annimon.stream.function.ThrowableSupplier;
import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.calravel.commons.func.Function;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public final class LangUtils {

	public static final String MIMETYPE_TEXT_HTML = "text/html";

	public static final String UTF_8 = "UTF-8";
	public static final String WHAT_A_TERRIBLE_FAILURE = "What a terrible failure!";
	/**
	 * A typed null for code that must return a Void.
	 */
	public static final Void VOID = null;

	public static final Random RNG = new Random();




	public static boolean equals(Object o1, Object o2) {
		return o1 == null ? o2 == null : o1.equals(o2);
	}


	/**
	 * Null sorts before any non-null value and two nulls compare equal, so compare(null, x) with a
	 * non-null x gives -1.
	 */
	public static <T extends Comparable<T>> int compare(T o1, T o2) {
		return o1 == null
				? (o2 == null ? 0 : -1)
				: (o2 == null ? 1 : o1.compareTo(o2));
	}

	/**
	 * Compares without subtracting, so compare(Integer.MIN_VALUE, 1) gives -1 instead of an
	 * overflowed difference.
	 */
	public static int compare(int o1, int o2) {
		return o1 < o2 ? -1 : (o1 == o2 ? 0 : 1);
	}




	/**
	 * Null unboxes to false here and to zero in the numeric variants below.
	 */
	public static boolean booleanValue(Boolean b) {
		return b != null && b;
	}

	public static int intValue(Integer i) {
		return i == null ? 0 : i;
	}

	public static long longValue(Long i) {
		return i == null ? 0L : i;
	}

	public static long longValue(Long l, long defaultVal) {
		return l == null ? defaultVal : l;
	}




	public static float floatValue(Float f) {
		return f == null ? 0f : f;
	}


	/**
	 * Unlike the quiet variants, bad or null input throws NumberFormatException.
	 */
	public static Integer parseInteger(String s) {
		return Integer.parseInt(s);
	}


	/**
	 * Returns null instead of throwing for null or unparsable text such as "12a".
	 */
	public static Long parseLongQuietly(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}


	public static Integer parseIntegerQuietly(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}


	public static int parseIntQuietly(String s, int defaultValue) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}


	/**
	 * Parses base 16, so "ff" gives 255. Text above Integer.MAX_VALUE, such as "ffffffff", gives
	 * absent rather than a negative number.
	 */
	public static Optional<Integer> parseHexIntegerQuietly(String s) {
		try {
			return Optional.of(Integer.parseInt(s, 16));
		} catch (NumberFormatException e) {
			return Optional.absent();
		}
	}

	public static Optional<Long> parseHexLongQuietly(String s) {
		try {
			return Optional.of(Long.parseLong(s, 16));
		} catch (NumberFormatException e) {
			return Optional.absent();
		}
	}




	/**
	 * Whole values print without decimals, so 3.0 gives "3", while 2.5 keeps the Double.toString
	 * form "2.5".
	 */
	public static String toStringTrimZeros(double d) {
		return d == Math.floor(d) ? String.format("%.0f", d) : Double.toString(d);
	}

	public static String toStringTrimZeros(float f) {
		return f == Math.floor(f) ? String.format("%.0f", f) : Float.toString(f);
	}




	/**
	 * Throws AssertionError directly, so the check runs even when JVM assertions are disabled.
	 */
	public static void assertion(boolean isTrue, String message) {
		if (! isTrue) throw new AssertionError(message);
	}



	public static void assertion(boolean isTrue, String fmt, Object... args) {
		if (! isTrue) throw new AssertionError(String.format(fmt, args));
	}




	public static void require(boolean condition, String message) {
		if (! condition) throw new IllegalArgumentException(message);
	}




	/**
	 * Returns the exception rather than throwing it, so callers write throw error(...).
	 */
	public static ApplicationErrorException error(String message, Throwable cause) {
		return new ApplicationErrorException(message, cause);
	}

	public static ApplicationErrorException error(String message) {
		return new ApplicationErrorException(message);
	}


	public static ApplicationErrorException wtf(Throwable cause) {
		return new ApplicationErrorException(WHAT_A_TERRIBLE_FAILURE, cause);
	}

	public static ApplicationErrorException wtf() {
		return new ApplicationErrorException(WHAT_A_TERRIBLE_FAILURE);
	}

	/**
	 * Uses the given message only, without the WHAT_A_TERRIBLE_FAILURE text.
	 */
	public static ApplicationErrorException wtf(String message) {
		return new ApplicationErrorException(message);
	}

	/**
	 * Never returns normally, and the generic result type lets it stand where a value of any type
	 * is expected.
	 */
	public static <T> T error() {
		throw error("error() was called!");
	}


	public static <T> T notImplemented() {
		throw new NotImplementedException();
	}

	public static <T> T notImplemented(String message) {
		throw new NotImplementedException(message);
	}




	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence s) {
		return s != null && s.length() > 0;
	}


	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}
	
	public static boolean isNotEmpty(Collection<?> c) {
		return ! isEmpty(c);
	}

	public static <T> boolean isEmpty(T[] a) {
		return a == null || a.length == 0;
	}

	public static <T> boolean isNotEmpty(T[] a) {
		return ! isEmpty(a);
	}

	public static <T> boolean isEmpty(int[] a) {
		return a == null || a.length == 0;
	}

	
	public static <T> boolean isNotEmpty(int[] a) {
		return ! isEmpty(a);
	}

	public static <T> boolean isEmpty(long[] a) {
		return a == null || a.length == 0;
	}

	public static <T> boolean isNotEmpty(long[] a) {
		return ! isEmpty(a);
	}

	private static boolean isEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}

	public static boolean isNotEmpty(Map<?, ?> map) {
		return map != null && ! map.isEmpty();
	}


	/**
	 * The array is sized to the list and built with the element class, so List.toArray fills and
	 * returns it with runtime type clz.
	 */
	public static <T> T[] toArray(Class<T> clz, List<T> list) {
		final T[] a = (T[]) Array.newInstance(clz, list.size());
		return list.toArray(a);
	}








	/**
	 * This resolves to check(T, T), so a null list yields the shared immutable empty list.
	 */
	public static <T> List<T> listOrEmpty(List<T> list) {
		return check(list, Collections.<T>emptyList());
	}


	public static <T> T check(T object, Supplier<T> defaultSupplier) {
		return object == null ? defaultSupplier.get() : object;
	}




	/**
	 * isNull is true for both a missing key and an explicit JSON null, and either case yields
	 * fallback.
	 */
	public static String optString(JSONObject obj, String key, String fallback) {
		return obj.isNull(key) ? fallback : obj.optString(key, fallback);
	}

	public static String optString(JSONObject obj, String key) {
		return obj.isNull(key) ? null : obj.optString(key);
	}


	/**
	 * The delegate runs at most once, on the first get, and its result is cached for later calls.
	 */
	public static <T> Supplier<T> lazy(Supplier<T> function) {
		return Suppliers.memoize(function);
	}

	/**
	 * The cast to an erased type parameter does no check, so a checked exception is rethrown
	 * unchanged without a throws clause.
	 */
	public static <T extends Throwable, R> R throwUnchecked(Throwable t) throws T {
		throw (T) t;
	}

	/**
	 * Exceptions from the supplier leave the returned supplier unwrapped, checked ones included.
	 */
	public static <T> com.annimon.stream.function.Supplier<T> uncheck(ThrowableSupplier<? extends T, ? extends Exception> ts) {
		return () -> {
			try {
				return ts.get();
			} catch (Exception e) {
				return throwUnchecked(e);
			}
		};
	}

	/**
	 * Runtime exceptions are rethrown as they are. Any other Throwable, errors included, passes
	 * through throwUnchecked unwrapped.
	 */
	public static <T, R> Function<T, R> uncheck(ThrowableFunction<T, R, ?> func) {
		return (t) -> {
			try {
				return func.apply(t);
			} catch (RuntimeException e) {
				throw e;
			} catch (Throwable e) {
				return throwUnchecked(e);
			}
		};
	}


	/**
	 * Runs the supplier at once and lets any exception it throws escape unwrapped.
	 */
	public static <T> T tryIt(ThrowableSupplier<? extends T, ? extends Exception> ts) {
		try {
			return ts.get();
		} catch (Exception e) {
			return throwUnchecked(e);
		}
	}

	/**
	 * Null becomes the shared empty list. Otherwise the result is a read-only view that still
	 * reflects later changes to list.
	 */
	public static <T> List<T> immutable(List<T> list) {
		return list == null
						? Collections.<T>emptyList()
						: Collections.unmodifiableList(list);
	}

	public static boolean thesis(String text) {
		return true;
	}

	/**
	 * A fixed English locale keeps case mapping independent of the default locale, so "i"
	 * upper-cases to "I" even under a Turkish default.
	 */
	public static String toUpperCase(String text) {
		return text.toUpperCase(Locale.ENGLISH);
	}

	public static String toLowerCase(String text) {
		return text.toLowerCase(Locale.ENGLISH);
	}

	public static class NotImplementedException extends RuntimeException {

		public NotImplementedException(String message) {
			super(message);
		}

		public NotImplementedException() {
			this("Not implemented");
		}
	}

	public static class ApplicationErrorException extends RuntimeException {

		public ApplicationErrorException(String message) {
			super(message);
		}

		public ApplicationErrorException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	public static <T> T check(T value, T defaultValue) {
		return value == null ? defaultValue : value;
	}

	/**
	 * Handy (thought not often) shortcuts for common numeric operation.
	 */
	public static final class units {

		/**
		 * Shifting left by 10 multiplies by 1024, so KB(4) is 4096. MB shifts by 20, so MB(1) is
		 * 1048576, and from MB(2048) upward the result overflows int.
		 */
		public static int KB(int value) {
			return value << 10;
		}
		public static int MB(int value) {
			return value << 20;
		}
	}
}
