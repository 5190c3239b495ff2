/*
 * Holds the enum converters for Segment's display method and navigation enums, each handing
 * EnumConverter its default constant, UNSPECIFIED or UNKNOWN.
 */
package com.calravel.rbm.impl;

import com.calravel.commons.serialization.simplexml.EnumConverter;
import com.calravel.rbm.data.Segment;

public interface Converters {
    class DisplayMethodConverter extends EnumConverter<Segment.DisplayMethod> { public DisplayMethodConverter() { super(Segment.DisplayMethod.UNSPECIFIED); } }
    class SegmentNavigationConverter extends EnumConverter<Segment.Navigation> { public SegmentNavigationConverter() { super(Segment.Navigation.UNKNOWN); } }
}
