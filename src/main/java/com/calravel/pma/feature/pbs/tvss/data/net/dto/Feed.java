/*
 * Holds one feed of a station schedule: its names, its timezone ID and its listings, as
 * deserialized from the schedule JSON.
 */
package com.calravel.pma.feature.pbs.tvss.data.net.dto;

import java.util.List;
import java.util.stream.Collectors;

public class Feed {
    public List<Listing> listings;
    public String short_name;
    public String full_name;
    public String timezone;

    public Feed() {

    }

    /**
     * Copy constructor used by Schedule's copy; it deep-copies each listing so that changes to the
     * copy's listings do not reach the source.
     */
    Feed(Feed feed) {
        this.short_name = feed.short_name;
        this.full_name = feed.full_name;
        this.timezone = feed.timezone;
        this.listings = feed.listings.stream()
                .map(Listing::new).collect(Collectors.toList());
    }

    @Override
    public String toString() {
        return "Feed{" +
                "listings=" + listings +
                ", short_name='" + short_name + '\'' +
                ", full_name='" + full_name + '\'' +
                ", timezone='" + timezone + '\'' +
                '}';
    }
}
