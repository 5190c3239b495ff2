package com.calravel.utils;

/** Width and height of a view, in pixels. */
public final class Size {

	/**
	 * No checks are made: values are kept as given, including zero or negative.
	 */
	public final int width;
	public final int height;

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
