package com.calravel.rbm.data;

import java.io.Serializable;

import org.simpleframework.xml.Root;

/** An entry of a {@link Program}'s "audio-insert-times" list. */
@Root(name = "audio-insert-time", strict = false)
public class AudioInsertTime implements Serializable {
	/**
	 * Maps no fields. strict = false skips every child element it reads.
	 */
	private static final long serialVersionUID = 1L;
}
