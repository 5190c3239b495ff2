/*
 * Provides date and time helpers for schedules and display: formatter factories, parsing a time of
 * day onto a given day, rounding to a quarter hour, measuring ranges, shifting between time zones,
 * and converting durations to milliseconds. Each formatter getter builds a new SimpleDateFormat,
 * so callers never share a mutable formatter. Formats with no explicit locale use the device's
 * default locale and time zone.
 */
package com.calravel.rbm.impl;

import java.util.TimeZone;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;


public class TimeUtils {
    
    /**
     * The number of milliseconds in one second.
     */
    public static final long DURATION_SEC = 1000l;

    private TimeUtils() {}

    public static SimpleDateFormat getTimeFormat() {
        // A 12-hour clock with an AM/PM marker. The US locale makes the marker parse as AM or PM
        // on any device.
        return new SimpleDateFormat("hh:mm:ss a", Locale.US);
    }
    
    public static SimpleDateFormat getScheduleTimeFormat() {
        return new SimpleDateFormat("yyyyMMdd hh:mm:ss a", Locale.US);
    }

    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyyMMdd");
    }
    
    public static SimpleDateFormat getAirDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    public static SimpleDateFormat getHttpDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    }

    public static SimpleDateFormat getTimeServiceDateTimeFormat() {
        return new SimpleDateFormat("hh:mm:ss a, MMMMM dd, yyyy");
    }
    
    public static SimpleDateFormat getSettingsDateTimeFormat() {
        // Uses the default locale's own short date and time pattern.
        return new SimpleDateFormat();
    }
    
    public static SimpleDateFormat getSegmentDateFormat() {
        return new SimpleDateFormat("MMMM d, yyyy");
    }
    
    public static SimpleDateFormat getSearchDateFormat() {
        return new SimpleDateFormat("MM/dd/yy");
    }
    
    public static SimpleDateFormat getProgramDetailsDateFormat() {
        return new SimpleDateFormat("EEEE MMM d, yyyy");
    }
    
    public static SimpleDateFormat getTableHeaderTimeFormat() {
        return new SimpleDateFormat("hh:mma");
    }
    
    public static SimpleDateFormat getAlarmTimeFormat() {
        return new SimpleDateFormat("hh : mm a");
    }
    
    public static SimpleDateFormat getCurrentTimeFormat() {
        return new SimpleDateFormat("hh:mm a");
    }

    public static Date toTime(String time) {
        try {
            // A string such as "07:30:00 PM" has no date part, so SimpleDateFormat puts it on the
            // epoch day in the default zone.
            return getTimeFormat().parse(time);
        }
        catch (ParseException e) {
            throw new IllegalArgumentException("Invalid time string", e);
        }
    }

    /**
     * Puts a time such as "12:00:00 AM" on the calendar day of onlyDateFragment. With
     * nearestNextDay set, midnight moves to the following day, so an end time of midnight falls
     * after its start.
     */
    public static Date toDate(String time, Date onlyDateFragment, boolean nearestNextDay) {
        try {
            final Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            final String dateString = getDateFormat().format(onlyDateFragment);
            final String fullDateString = dateString + " " + time;
            final Date date = getScheduleTimeFormat().parse(fullDateString);
            calendar.setTime(date);

            // Only an hour and minute of exactly zero roll forward. Seconds are not checked.
            if (nearestNextDay && calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }

            return calendar.getTime();
        }
        catch (ParseException e) {
            throw new IllegalArgumentException("Invalid time string", e);
        }
    }

    public static String getOnlyDate(Date date) {
        return getDateFormat().format(date);
    }
    
    /**
     * Rounds down to a quarter hour unless more than 10 minutes past it. 10:37 has rest 7 and
     * gives 10:30. 10:41 has rest 11 and gives 10:45. For 10:56 the minutes become 60, which the
     * lenient calendar rolls over to 11:00. Seconds and milliseconds are cleared.
     */
    public static Date normalizeDate(Date date) {
        final Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTime(date);
        final int currentMinutes = calendar.get(Calendar.MINUTE);
        final int rest = currentMinutes % 15;
        final int base = currentMinutes - rest;
        final int newMinutes = base + (rest > 10 ? 15 : 0);
        calendar.set(Calendar.MINUTE, newMinutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
    
    /**
     * A negative difference has one day added, so 23:30 to 00:15 on the same date gives -1395 +
     * 1440 = 45 minutes. Partial minutes are dropped: 90,500 ms gives 90 seconds, then 1 minute.
     * The difference is cast to int, so it must fit in int milliseconds, about 24.8 days.
     */
    public static int getRangeInMinutes(Date from, Date to) {
        final long MILISECONDS_IN_DAY = 1000 * 60 * 60 * 24;
        int timeDelta = (int) (to.getTime() - from.getTime());
        if (timeDelta < 0) timeDelta += MILISECONDS_IN_DAY;
        int sec = (timeDelta - timeDelta % 1000) / 1000;
        int min = (sec - sec % 60) / 60;
        return min;
    }
    
    /**
     * Rounds up, so 61 minutes gives 2 hours. There is no wrap past midnight. A negative
     * difference rounds toward zero.
     */
    public static int getRangeInHours(Date from, Date to) {
        int timeDelta = (int) (to.getTime() - from.getTime());
        return (int) Math.ceil((double)timeDelta / (double)(1000 * 60 * 60));
    }
    
    
    /**
     * Each of these helpers counts whole units since the epoch by floor division. The calendar's
     * time zone does not change getTimeInMillis, so the counts are the same in any zone.
     */
    public static long getCurrentTimeInDays() {
        final long hours = getCurrentTimeInHours();
        final long days = (hours - hours % 24) / 24;
        return days;
    }
    
    public static long getCurrentTimeInHours() {
        final long min = getCurrentTimeInMinutes();
        final long hours = (min - min % 60) / 60;
        return hours;
    }
    
    public static long getCurrentTimeInMinutes() {
        final long sec = getCurrentTimeInSeconds();
        final long min = (sec - sec % 60) / 60;
        return min;
    }

    public static long getCurrentTimeInSeconds() {
        final long millisec = Calendar.getInstance(TimeZone.getDefault()).getTimeInMillis();
        final long sec = (millisec - millisec % 1000) / 1000;
        return sec;
    }
    
    public static String getHttpDate(Date date) {
    	return getHttpDateFormat().format(date);
    }
    
    /**
     * A UTC "Z" designator is rewritten as an offset before parsing with the Z pattern. A string
     * that still fails to parse becomes IllegalArgumentException.
     */
    public static Date getHttpDate(String dateString) {
    	dateString = dateString.replace("Z", "+00:00");
        try {
            return getHttpDateFormat().parse(dateString);
        }
        catch (ParseException e) {
            throw new IllegalArgumentException("Invalid time string", e);
        }
    }
    
    public static TimeZone getTimeZone(String zoneId) {
        return TimeZone.getTimeZone(zoneId);
    }

    /**
     * Moves the instant by the target zone's offset minus the default zone's offset at that
     * instant. When formatted in the default zone, the result shows the target zone's wall-clock
     * time: with a UTC default and a -5h target, it moves back 5 hours. An unknown zone id
     * resolves to GMT.
     */
    public static Date getLocalTime(Date date, String timeZone) {
    	Calendar calendar = Calendar.getInstance(getTimeZone(timeZone));
    	calendar.setTime(date);
    	
    	TimeZone current = TimeZone.getDefault();
    	int currentOffset = current.getOffset(date.getTime());
    	TimeZone local = getTimeZone(timeZone);
    	int localOffset = local.getOffset(date.getTime());

    	calendar.add(Calendar.MILLISECOND, localOffset - currentOffset);
    	
    	return calendar.getTime();
    }
    
    /**
     * Keeps the same instant and changes only the zone used for its fields. Joda throws
     * IllegalArgumentException for an unknown id.
     */
    public static DateTime getLocalTime2(DateTime date, String timeZone) {
        final DateTimeZone tz = DateTimeZone.forID(timeZone);
        return date.withZone(tz);
    }
    
    public static boolean isToday(DateTime date) {
        final DateTime today = DateTime.now();
        // Compares the year and day of year of now, in the default zone, with those of date in its
        // own zone.
        return today.getYear() == date.getYear() && today.getDayOfYear() == date.getDayOfYear();
    }

    /**
     * The milliseconds that have passed since the given epoch time.
     */
    public static long pastFrom(long time) {
        return System.currentTimeMillis() - time;
    }

  public static long minutes (int m) {
    return TimeUnit.MINUTES.toMillis(m);
  }

  public static long hours (int h) {
    // h is multiplied by a long, so the product is computed in long. days and seconds work the
    // same way.
    return h * minutes(60);
  }

  public static long days (int d) {
    return d * hours(24);
  }

  public static long seconds (int s) {
    return s * DURATION_SEC;
  }
}
