/*
 * Holds a day's schedule as a list of feeds. setDate stores the normalized day and converts each
 * listing's "HHmm" start_time, interpreted in its feed's timezone, into an absolute dateTime. copy
 * produces a deep copy of the feeds and listings, and the lookup methods find a feed's listings by
 * short name.
 */
package com.calravel.pma.feature.pbs.tvss.data.net.dto;

import java.util.List;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class Schedule {
    public List<Feed> feeds;
    private DateTime date;

    public Schedule() {
    }

    Schedule(Schedule schedule) {
        this.date = schedule.date;
        // Feeds and their listings are copied. date is shared, which is enough because Joda
        // DateTime is immutable.
        this.feeds = schedule.feeds.stream()
                .map(Feed::new).collect(Collectors.toList());
    }

    public Schedule copy() {
        return new Schedule(this);
    }

    public void setDate(DateTime date) {
        // normalize schedule date
        this.date = date.withTimeAtStartOfDay();
        // feeds and each feed's listings must be non-null here. Only the calendar day of the
        // argument is used, so passing the raw date gives the same result as the normalized one.
        updateFeedsDates(date);
    }

    private void updateFeedsDates(DateTime date) {
        final LocalDate scheduleDay = date.toLocalDate();
        for(Feed feed: feeds) {
            // forID falls back to the default zone when the ID is null and throws
            // IllegalArgumentException when the ID is unknown.
            final DateTimeZone feedZone = DateTimeZone.forID(feed.timezone);
            for (Listing item: feed.listings) {
                final String startTime = item.start_time;
                final int hour = Integer.parseInt(startTime.substring(0, 2));
                final int minute = Integer.parseInt(startTime.substring(2));
                // Builds the wall-clock value day plus HH:mm as UTC millis, so convertLocalToUTC
                // can reinterpret it as local time in the feed zone.
                final long localMillis = scheduleDay
                        .toDateTime(new LocalTime(hour, minute), DateTimeZone.UTC)
                        .getMillis();
                // Example: "0100" in a UTC-5 feed becomes 06:00 UTC, shown in the device zone.
                // With strict set to false, a time that falls in a daylight-saving gap is adjusted
                // instead of throwing.
                item.dateTime = new DateTime(feedZone.convertLocalToUTC(localMillis, false),
                        DateTimeZone.getDefault());
            }
        }
    }

    public DateTime getDate() {
        return date;
    }

    @Override
    public String toString() {
        return "Schedule{" +
                "feeds=" + feeds +
                '}';
    }

    private Feed searchFeedByShortName(String shortName) {
        for (Feed feed : feeds) {
            // Returns the first feed whose short name matches exactly.
            if (feed.short_name.equals(shortName)) {
                return feed;
            }
        }
        return null;
    }

    public List<Listing> searchFeedListingsByShortName(String shortName) {
        final Feed feed = searchFeedByShortName(shortName);
        // Returns the feed's own list, not a copy, so callers that change it change the schedule.
        // It returns null when no feed matches.
        return feed == null ? null : feed.listings;
    }
}
