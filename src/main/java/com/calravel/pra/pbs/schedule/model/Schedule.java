/*
 * Holds a day's feeds and resolves each listing's HHMM start time to a real instant once a date is
 * set. feeds must be assigned before setDate, which walks every feed and listing and writes
 * Listing.dateTime. Lookups then return a feed's listings by short name.
 */
package com.calravel.pra.pbs.schedule.model;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;

public class Schedule {

    private DateTime date;
    public List<Feed> feeds;

    public void setDate(DateTime date) {
        // Stores midnight of the given day, but the conversion gets the unmodified date because it
        // uses only its calendar date.
        this.date = date.withTimeAtStartOfDay();
        updateFeedsDates(date);
    }

    private void updateFeedsDates(DateTime date) {
        for (Feed feed : feeds) {
            // Keeps the same calendar fields but moves them into the feed's zone, so the local
            // date is the day as given and is not shifted by a zone conversion.
            DateTime dateTime = date.withZoneRetainFields(DateTimeZone.forID(feed.timezone));
            for (Listing listing : feed.listings) {
                String start_time = listing.start_time;
                int hour = Integer.parseInt(start_time.substring(0, 2));
                int minutes = Integer.parseInt(start_time.substring(2));
                // The HHMM wall-clock time on that date is packed into UTC millis only to carry
                // local fields. convertLocalToUTC with strict false then maps them to the real
                // instant in the feed's zone without throwing for a time inside a DST gap, and the
                // result is expressed in the device's default zone.
                long localMillis = dateTime.toLocalDate().toDateTime(new LocalTime(hour, minutes), DateTimeZone.UTC).getMillis();
                listing.dateTime = new DateTime(dateTime.getZone().convertLocalToUTC(localMillis, false),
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

    /**
     * The first feed with a matching short name wins, and null is returned when none matches.
     */
    private Feed searchFeedByShortName(String shortName) {
        for (Feed feed : feeds) {
            if (feed.short_name.equals(shortName)) {
                return feed;
            }
        }
        return null;
    }

    public List<Listing> searchFeedListingsByShortName(String shortName) {
        Feed feed = searchFeedByShortName(shortName);
        // Returns null, not an empty list, for an unknown short name.
        return feed == null
                ? null
                : feed.listings;
    }

}
