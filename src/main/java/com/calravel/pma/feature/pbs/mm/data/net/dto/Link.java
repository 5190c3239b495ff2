/*
 * Link entry of a show: a profile name and a URL value, with constants for the profile names and
 * an enum for grouping them.
 */
package com.calravel.pma.feature.pbs.mm.data.net.dto;

public class Link {
    public static final String PROFILE_FACEBOOK = "facebook";
    public static final String PROFILE_INSTAGRAM = "instagram";
    public static final String PROFILE_TWITTER = "twitter";
    public static final String PROFILE_TUMBLR = "tumblr";
    public static final String PROFILE_PINTEREST = "pinterest";
    public static final String PROFILE_PRODUCER = "producer";

    /** The kinds of link a show has; {@link #other} for any the app has no icon for. */
    public enum Profile {
        facebook, instagram, twitter, tumblr, pinterest, producer, other
    }

    public String profile;
    public String value;

    public String url() {
        return value;
    }

    /**
     * Matches the raw profile against enum constant names exactly and with case, so "facebook"
     * gives facebook, while "Facebook", null or any unknown name gives other.
     */
    public Profile profile() {
        for (Profile p : Profile.values()) {
            if (p.name().equals(profile)) {
                return p;
            }
        }
        return Profile.other;
    }
}
