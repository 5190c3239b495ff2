/*
 * Simple XML converter that turns an element's text into an SlDisplayStyle; it supports reading
 * only.
 */
package com.calravel.model.rbm.impl;

import com.google.common.base.Strings;
import com.calravel.model.rbm.data.SlDisplayStyle;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class DisplayStyleConverter implements Converter {
	@Override
	public Object read(InputNode inputNode) throws Exception {
		final String value = inputNode.getValue();
		// A missing value becomes the empty string, so SlDisplayStyle never receives null from
		// here.
		return new SlDisplayStyle(Strings.nullToEmpty(value));
	}

	@Override
	public void write(OutputNode outputNode, Object object) {
		throw new UnsupportedOperationException("DisplayStyle can't be serialized into XML");
	}
}
