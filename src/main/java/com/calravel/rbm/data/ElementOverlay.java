/*
 * Maps an XML element overlay (value, force-override flag and type) with Simple XML. Its resolve
 * methods swap a given value for the overlay value when forced, or when the given value is empty
 * or matches a predicate. NO_OVERLAY is a shared null object whose string resolve always returns
 * the input unchanged.
 */
package com.calravel.rbm.data;

import com.annimon.stream.function.Predicate;
import com.calravel.commons.func.Function;
import com.calravel.commons.lang.LangUtils;
import com.calravel.commons.serialization.SerializedName;
import com.calravel.rbm.impl.ElementOverlayTypeConverter;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(strict = false)
public class ElementOverlay implements Serializable {
    private static final long serialVersionUID = -4686100848716252015L;

    public static final ElementOverlay NO_OVERLAY = new EmptyOverlay();
    @Element(name = "value", required = false)
    public String value;
    @Element(name = "force-override", required = false)
    public boolean forceOverride;
    @Element(name = "element-overlay-type", required = false)
    @Convert(ElementOverlayTypeConverter.class)
    public Type type = Type.UNKNOWN;

    public boolean isTypeThumbnail() {
        return isTypeOf(Type.THUMBNAIL);
    }

    public boolean isTypeSelectDisplayMathod() {
        return isTypeOf(Type.SELECT_DISPLAY_METHOD);
    }

    public boolean isTypeSelectNavigation() {
        return isTypeOf(Type.SELECT_NAVIGATION);
    }

    private boolean isTypeOf(final Type type) {
        return type == this.type;
    }

    /**
     * Example: with forceOverride false, an empty or null url yields value, while "a.png" is
     * returned as is.
     */
    public String resolve(final String url) {
        return forceOverride || LangUtils.isEmpty(url) ? value : url;
    }

    /**
     * EmptyOverlay does not override this method. On NO_OVERLAY, forceOverride is false, so the
     * resolver is applied to a null value whenever the predicate holds.
     */
    public <T> T resolve(final T value, final Predicate<T> predicate, final Function<String, T> resolver) {
        return forceOverride || predicate.test(value) ? resolver.apply(this.value) : value;
    }

    public enum Type {
        @SerializedName("Thumbnail") THUMBNAIL, @SerializedName("selectDisplayMethod") SELECT_DISPLAY_METHOD, @SerializedName("selectNavigation") SELECT_NAVIGATION, UNKNOWN
    }

    private static class EmptyOverlay extends ElementOverlay {
        @Override
        public String resolve(final String url) {
            return url;
        }
    }
}
