package com.calravel.pra.pbs.mm.domain.service.data;

public class Link {
    public static final String PROFILE_FACEBOOK = "facebook";
    public static final String PROFILE_INSTAGRAM = "instagram";
    public static final String PROFILE_TWITTER = "twitter";
    public static final String PROFILE_TUMBLR = "tumblr";
    public static final String PROFILE_PINTEREST = "pinterest";
    public static final String PROFILE_PRODUCER = "producer";

    public String profile;
    public String value;
}
