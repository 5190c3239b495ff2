/*
 * Plain data holder for one schedule feed: its listings, its short and full names, and the
 * timezone ID that Schedule uses to place each listing's start time.
 */
package com.calravel.pra.pbs.schedule.model;

import java.util.List;

public class Feed {

    public List<Listing> listings;
    public String short_name;
    public String full_name;
    public String timezone;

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
