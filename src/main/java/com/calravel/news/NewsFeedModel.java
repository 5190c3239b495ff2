package com.calravel.news;

import com.calravel.rbm.data.Segment;

import java.util.List;

/**
 * One news feed of a station as the News screen shows it: its title, address and the segments read from it
 * (null when the feed could not be read).
 */
public class NewsFeedModel {
    public String title;
    public String url;
    /**
     * Null means unread, which is distinct from an empty list.
     */
    public List<Segment> segments;
}
