/*
 * Static helpers over lists and iterables: they interleave one collection into a list, pick a
 * weighted random element, find the elements nearest a reference by a derived value, scan prefixes
 * and cross-matches, and compute list difference and merge. Every method is stateless. findClosest
 * hands its scan to closestImpl once it knows there are at least two elements. Only mixToList
 * changes an argument in place; sub and merge work on copies.
 */
package com.calravel.commons.collect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calravel.commons.func.Function2;
import com.calravel.commons.lang.LangUtils;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CollectionUtils {

	/**
	 * Inserts elements of collection into list in place, cycling from the collection's start, and
	 * returns that same list; firstElementPoint is one-based. Example from main: list a..f,
	 * collection [1,2], point 1 and period 2 give [1, a, b, 2, c, d, 1, e, f].
	 */
	public static <T, U extends T> List<T> mixToList(List<T> list, Collection<U> collection, int firstElementPoint, int period) {

		if (list != null && !list.isEmpty() && collection != null && !collection.isEmpty()) {

			Iterator<U> iterator = Iterators.cycle(collection);

			int firstPos = firstElementPoint - 1;

			int sizeOfSource = list.size();
			// When the first slot lies past the end, one element is appended and nothing more is
			// inserted.
			if (sizeOfSource <= firstPos) {
				list.add(iterator.next());
				return list;
			}

			// A non-positive period, or one above the original size, makes step that size, so only
			// one insertion fits: period 0 in main gives [1, a, b, c, d, e, f].
			final int step = period <= 0 || period > sizeOfSource ? sizeOfSource : period;
			// each inserted element is followed by "step" original elements
			for (int pos = firstPos; pos < list.size(); pos += step + 1) {
				// The loop bound rereads list.size() on each pass, so it grows by one with every
				// insert.
				list.add(pos, iterator.next());
			}
		}

		return list;
	}

	/**
	 * Picks an element with probability proportional to its weight and walks the iterable twice,
	 * so the iterable must yield the same elements in the same order both times. With weights 1
	 * and 3, p falls in [0,4): below 1 picks the first, otherwise the second. Returns null when
	 * the iterable is empty or the weights sum to zero, since p is then 0 and 0 < 0 never holds.
	 */
	@Nullable
	public static <T> T rndElement(Iterable<? extends T> iterable, Function<? super T, Integer> weightExtractor) {

		int sum = 0;
		for (T t : iterable) {
			sum += LangUtils.intValue(weightExtractor.apply(t));
		}

		final double p = Math.random() * (double) sum;

		int s = 0;

		for (T t : iterable) {
			s += LangUtils.intValue(weightExtractor.apply(t));

			if (p < s) {
				return t;
			}
		}
		
		return null;
	}
	
	
	/**
	 * Returns every element whose derived value ties for the smallest under comparator, in
	 * iteration order. An empty iterable gives an immutable empty list, and a single element is
	 * returned without calling derivation.
	 */
	public static <T, R, V> List<T> findClosest(
			R referenceValue,
			Iterable<T> collection,
			Function2<R, T, V> derivation,
			Comparator<V> comparator) {
		List<T> result;
		
		Iterator<T> iterator = collection.iterator();

		if (iterator.hasNext()) {
			T first = iterator.next();
			if (iterator.hasNext()) {
				result = closestImpl(referenceValue, first, iterator, derivation, comparator);
			}
			else {
				result = Lists.newArrayList(first);
			}
		}
		else {
			result = Collections.emptyList();
		}
		return result;
	}


	/**
	 * Keeps the best derived value in tmp: a candidate that compares lower replaces the whole
	 * list, and an equal one is appended. With reference 10, elements 7, 13, 12 and absolute
	 * difference as derivation, 7 and 13 tie at 3, then 12 at 2 leaves [12]. The do-while relies
	 * on the caller guaranteeing at least one more element.
	 */
	private static <T, R, V> List<T> closestImpl(
			R referenceValue,
			T first,
			Iterator<T> iterator,
			Function2<R, T, V> derivation,
			Comparator<V> comparator) {
		V tmp = derivation.apply(referenceValue, first);
		List<T> closest = new ArrayList<>(5);
		closest.add(first);
		do {
			T t = iterator.next();
			V diffTmp = derivation.apply(referenceValue, t);
			int comparison = comparator.compare(tmp, diffTmp);
			if (comparison > 0) {
				closest.clear();
				closest.add(t);
				tmp = diffTmp;
			}
			else if (comparison == 0) {
				closest.add(t);
			}
		}
		while (iterator.hasNext());
		return closest;
	}

	
	/**
	 * Collects elements up to, but not including, the first one the predicate accepts; if none is
	 * accepted, the result holds every element.
	 */
	public static <T> ArrayList<T> filterFirst(Iterable<T> iterable, Predicate<T> predicate) {
		
		ArrayList<T> acc = new ArrayList<>();
		
		for (T x : iterable) {
			if (predicate.apply(x)) {
				break;
			}
			acc.add(x);
		}
		
		return acc;
	}
	
	/**
	 * The outer loop runs over iterableY, so the earliest y with any match decides the result, and
	 * iterableX is walked once per y. Returns null when no pair matches.
	 */
	@Nullable
	public static <X, Y> X firstMatch(Iterable<X> iterableX, Iterable<Y> iterableY, Function2<X, Y, Boolean> predicate) {
		for (Y y : iterableY) {
			for (X x : iterableX) {
				if (predicate.apply(x, y)) {
					return x;
				}
			}
		}		
		return null;
	}
	
	/**
	 * Same search as firstMatch, but reports no match as absent; Guava's Optional.of rejects a
	 * null x.
	 */
	@SuppressWarnings("null")
	@NonNull
	public static <X, Y> Optional<X> firstMatchOpt(Iterable<X> iterableX, Iterable<Y> iterableY, Function2<X, Y, Boolean> predicate) {
		for (Y y : iterableY) {
			for (X x : iterableX) {
				if (predicate.apply(x, y)) {
					return Optional.of(x);
				}
			}
		}		
		return Optional.absent();
	}
	
	
	/** Elements of {@code list} that are not in {@code removed}, in their order. */
	public static <T> List<T> sub(List<T> list, Collection<? extends T> removed) {
		List<T> result = new ArrayList<>(list);
		// removeAll drops every copy of each removed element, compared with equals.
		result.removeAll(removed);
		return result;
	}

	/**
	 * {@code list} without the elements of {@code removed} that are not in {@code added},
	 * followed by the elements of {@code added} it lacks.
	 */
	public static <T> List<T> merge(List<T> list, List<T> added, Collection<? extends T> removed) {
		// Example: list [a, b, c], added [b, d] and removed [b, c] keep b because it is re-added,
		// drop c, then append d, giving [a, b, d]. remove drops only the first occurrence.
		List<T> result = new ArrayList<>(list);
		for (T t : removed) {
			if (!added.contains(t)) {
				result.remove(t);
			}
		}
		for (T t : added) {
			if (!result.contains(t)) {
				result.add(t);
			}
		}
		return result;
	}


	/**
	 * Prints the mixToList results for periods 2, 1 and 0, each on a fresh copy of the same
	 * six-element list.
	 */
	public static void main(String[] args) {
		
		ArrayList<Integer> l1 = new ArrayList<>(Arrays.asList(1, 2));
		ArrayList<Object> l2 = new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e", "f"));
		ArrayList<Object> l3 = new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e", "f"));
		ArrayList<Object> l4 = new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e", "f"));
		
		System.out.println(mixToList(l2, l1, 1, 2));
		System.out.println(mixToList(l3, l1, 1, 1));
		System.out.println(mixToList(l4, l1, 1, 0));
	}

}
