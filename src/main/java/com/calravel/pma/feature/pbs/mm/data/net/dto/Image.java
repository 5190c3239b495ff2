/*
 * Image entry of a response: a profile name and its image value.
 */
package com.calravel.pma.feature.pbs.mm.data.net.dto;

public class Image {
    public static final String PROFILE_MEZZANINE_16x9 = "show-mezzanine16x9";
    public String profile;
    public String image;
}
