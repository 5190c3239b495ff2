package com.calravel.pra.pbs.mm.domain.service.data;

public class Image {
    public static final String PROFILE_MEZZANINE_16x9 = "show-mezzanine16x9";
    public String profile;
    public String image;
}
