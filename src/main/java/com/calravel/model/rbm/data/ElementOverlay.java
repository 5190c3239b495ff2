/*
 * Lets a schedule element's fields be overridden by values parsed leniently from XML. Its type
 * string is matched case-insensitively against three known kinds. The two resolve methods choose
 * between the original value and the overlay value.
 */
package com.calravel.model.rbm.data;

import solvevia.common.Strings;

import androidx.annotation.Nullable;

import com.solvevia.func.Function;
import com.solvevia.lang.LangUtils;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** Allows overriding of certain fields for a given {@link ProgramSchedule} instance.*/
@Root(strict = false)
public class ElementOverlay implements Serializable {
    private static final long serialVersionUID = -4686100848716252015L;

    private static final String TYPE_THUMBNAIL = "Thumbnail";
    private static final String TYPE_SELECT_DISPLAY_METHOD = "selectDisplayMethod";
    private static final String TYPE_SELECT_NAVIGATION = "selectNavigation";

    /** See constants above. Note this value can be null when the XML contains the empty tag*/
    @Element(name = "element-overlay-type", required = false)
    @Nullable public String elementOverlayType;

    @Element(name = "value", required = false)
    @Nullable public String value;

    /**
     * When the element is absent, this stays false.
     */
    @Element(name = "force-override", required = false)
    public boolean forceOverride;

    /**
     * A shared instance whose string resolve always returns the original. Its inherited generic
     * resolve also returns the original, because forceOverride stays false.
     */
    public static final ElementOverlay NO_OVERLAY = new EmptyOverlay();

    public boolean isTypeThumbnail() { return isTypeOf(TYPE_THUMBNAIL); }
    public boolean isTypeSelectDisplayMathod() { return isTypeOf(TYPE_SELECT_DISPLAY_METHOD); }
    public boolean isTypeSelectNavigation() { return isTypeOf(TYPE_SELECT_NAVIGATION); }

    /**
     * The overlay value wins if forceOverride is set or if LangUtils.isEmpty judges org empty. For
     * example, with forceOverride false, org "abc" is kept and org "" gives value. With
     * forceOverride true, value is returned even if it is null.
     */
    @Nullable public String resolve(@Nullable String org) { return forceOverride || LangUtils.isEmpty(org) ? value : org; }

    /**
     * Unlike the string form, this ignores whether org is empty: only forceOverride decides. The
     * mapper then receives value, which may be null.
     */
    public <T> T resolve(T org, Function<String, T> mapper) {
        return forceOverride ? mapper.apply(value) : org;
    }

    /**
     * The known constant goes first and the parsed type, which may be null, goes second.
     */
    private boolean isTypeOf(String type) { return Strings.equalsIgnoreCase(type, elementOverlayType); }

    private static class EmptyOverlay extends ElementOverlay {
        @Override public String resolve(String org) { return org; }
    }
}
