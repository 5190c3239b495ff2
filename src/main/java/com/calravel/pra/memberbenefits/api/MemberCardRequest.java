/*
 * Defines the "benefits" XML body that MemberBenefitsApi posts. Every field is a required element
 * that starts as "", so any field the caller leaves unset is written as an empty element.
 */
package com.calravel.pra.memberbenefits.api;

import androidx.annotation.NonNull;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "benefits")
@SuppressWarnings({"NullableProblems", "WeakerAccess"})
public class MemberCardRequest {
    @Element
    @NonNull
    public String securecode = "";

    @Element
    @NonNull
    public String access_key = "";

    @Element
    @NonNull
    public String longitude = "";

    @Element
    @NonNull
    public String latitude = "";

    @Element
    @NonNull
    public String radius = "";

    @Element
    @NonNull
    public String action = "";

    // offset and maxrecords carry numbers as text, filled through String.valueOf by the caller.
    @Element
    @NonNull
    public String offset = "";

    @Element
    @NonNull
    public String maxrecords = "";

    @Element
    @NonNull
    public String category = "";

    @Element
    @NonNull
    public String keyword = "";
}
