/*
 * One category entry, read from a "benefit" element. All three fields are optional text, count
 * included, and unknown child elements are ignored.
 */
package com.calravel.pra.memberbenefits.api;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "benefit", strict = false)
public class MemberCardCategory {

    @Element(required = false)
    public String category;

    @Element(required = false)
    public String category_abr;

    @Element(required = false)
    public String count;

}
