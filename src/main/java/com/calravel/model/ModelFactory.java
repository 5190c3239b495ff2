/*
 * Abstraction that produces a Model without callers naming its implementation.
 */
package com.calravel.model;

public interface ModelFactory {
	public Model create();
}
