/*
 * Converts ElementOverlay.Type values through EnumConverter, giving it UNKNOWN as its default
 * constant.
 */
package com.calravel.rbm.impl;

import com.calravel.commons.serialization.simplexml.EnumConverter;
import com.calravel.rbm.data.ElementOverlay;

public class ElementOverlayTypeConverter extends EnumConverter<ElementOverlay.Type> {
    public ElementOverlayTypeConverter() {
        super(ElementOverlay.Type.UNKNOWN);
    }
}
