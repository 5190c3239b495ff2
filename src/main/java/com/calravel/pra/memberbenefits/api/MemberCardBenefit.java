/*
 * Maps one "benefit" element of a member card reply. Each field is optional text, and non-strict
 * parsing skips child elements not listed here, so absent values stay null. ComparatorByDistance
 * sorts benefits in ascending order by the number at the start of their distance text.
 */
package com.calravel.pra.memberbenefits.api;

import com.annimon.stream.Exceptional;
import com.google.common.base.Strings;

import java.io.Serializable;
import java.util.Comparator;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "benefit", strict = false)
public class MemberCardBenefit implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java-serialized instances readable for as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = -1079122981613483854L;

    @Element(required = false)
    public String merchname;

    @Element(required = false)
    public String street;

    @Element(required = false)
    public String city;

    @Element(required = false)
    public String state;

    @Element(required = false)
    public String zip;

    @Element(required = false)
    public String distance;

    @Element(required = false)
    public String category;

    @Element(required = false)
    public String keyword;

    @Element(required = false)
    public String catcode;

    @Element(required = false)
    public String error;

    @Element(required = false)
    public String website;

    @Element(required = false)
    public String phone;

    @Element(required = false)
    public String status;

    @Element(required = false)
    public String longitude;

    @Element(required = false)
    public String latitude;

    @Element(required = false)
    public String valid;

    public static class ComparatorByDistance implements Comparator<MemberCardBenefit> {
        @Override
        public int compare(MemberCardBenefit lhs, MemberCardBenefit rhs) {
            // An empty or unparseable distance counts as 0, so such benefits sort ahead of any
            // positive distance.
            return Float.compare(parse(lhs.distance), parse(rhs.distance));
        }

        private float parse(final String value) {
            final String text = Strings.nullToEmpty(value).trim();
            if (text.isEmpty()) {
                return 0;
            } else {
                // Distance is the leading number, e.g. "1.5 mi"
                final int ix = text.indexOf(' ', 0);
                // With no space, indexOf gives -1 and the whole text is parsed. For "1.5 mi", ix
                // is 3, so "1.5" gives 1.5f. For "far", parseFloat throws and the result falls
                // back to 0f. Trimming rules out a space at index 0.
                final String val = ix > 0 ? text.substring(0, ix) : text;
                return Exceptional.of(() -> Float.parseFloat(val)).getOrElse(0f);
            }
        }
    }
}
