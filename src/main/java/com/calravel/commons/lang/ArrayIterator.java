/*
 * Walks the given array from index 0 to its end, reading the array it was given rather than a
 * copy, and rejects remove.
 */
package com.calravel.commons.lang;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class ArrayIterator<T> implements Iterator<T> {

	private final T[] mData;
	/**
	 * Next index to return, starting at 0.
	 */
	private int mIndex;

	public ArrayIterator(T[] data) {
		mData = data;
	}

	@Override
	public boolean hasNext() {
		return mIndex < mData.length;
	}

	@Override
	public T next() {
		if (! hasNext()) {
			throw new NoSuchElementException("No more elements");
		}
		return mData[mIndex ++];
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException("Can't remove element from tuple");
	}

}
