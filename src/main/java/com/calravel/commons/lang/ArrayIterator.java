package com.calravel.commons.lang;

import j$.util.Iterator$_CC;
import j$.util.function.Consumer;
import j$.wrappers.$r8$wrapper$java$util$function$Consumer$_V_WRP;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class ArrayIterator<T> implements Iterator<T>, j$.util.Iterator {

	private final T[] mData;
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

	@Override
	public void forEachRemaining(Consumer consumer) {
		Iterator$_CC.$default$forEachRemaining(this, consumer);
	}

	@Override
	public void forEachRemaining(java.util.function.Consumer consumer) {
		forEachRemaining($r8$wrapper$java$util$function$Consumer$_V_WRP.convert(consumer));
	}

}
