/*
 * Reads an XML node's text into an SlDisplayStyle, turning a missing value into an empty string
 * first. Writing always throws, so this mapping only works one way, from XML.
 */
package com.calravel.rbm.impl;

import com.google.common.base.Strings;
import com.calravel.rbm.data.SlDisplayStyle;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class DisplayStyleConverter implements Converter {
    @Override public Object read(InputNode node) throws Exception { return new SlDisplayStyle(Strings.nullToEmpty(node.getValue())); }

    @Override public void write(OutputNode node, Object value) { throw new UnsupportedOperationException("DisplayStyle can't be serialized into XML"); }
}
