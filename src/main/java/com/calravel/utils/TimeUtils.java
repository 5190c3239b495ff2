/*
 * Static helpers for turning strings into Dates and back, snapping and measuring times, converting
 * between time zones and building millisecond durations. Every format getter returns a new
 * SimpleDateFormat, and the parsing helpers build on those getters, rethrowing ParseException as
 * IllegalArgumentException. The current-time counters chain from seconds up to days, each dividing
 * the level below and dropping the remainder. The Joda-Time helpers work on DateTime values, each
 * in its own zone.
 */
package com.calravel.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class TimeUtils {

	private TimeUtils() { }

    /**
     * Milliseconds in one second; the duration helpers below scale from it.
     */
    public static final long DURATION_SEC = 1000;

    /**
     * Each getter builds a new instance because SimpleDateFormat is not thread-safe, so one
     * instance shared across threads could give corrupted results. Locale.US keeps the AM/PM
     * marker in English whatever the device locale is.
     */
    public static SimpleDateFormat getTimeFormat() {
        return new SimpleDateFormat("hh:mm:ss a", Locale.US);
    }

    public static SimpleDateFormat getScheduleTimeFormat() {
        return new SimpleDateFormat("yyyyMMdd hh:mm:ss a", Locale.US);
    }

    /**
     * Uses the default locale, unlike the two AM/PM formats above; toDate joins its output with a
     * time string for getScheduleTimeFormat to parse.
     */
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
        // E.g.: 09:44:33 AM, January 31, 2013
        return new SimpleDateFormat("hh:mm:ss a, MMMMM dd, yyyy");
    }

    public static SimpleDateFormat getSettingsDateTimeFormat() {
        // With no pattern, it uses the default pattern and symbols of the default locale.
        return new SimpleDateFormat();
    }

    public static SimpleDateFormat getSegmentDateFormat() {
        // July 2, 2013
        return new SimpleDateFormat("MMMM d, yyyy");
    }

    public static SimpleDateFormat getSearchDateFormat() {
        // 07/03/13
        return new SimpleDateFormat("MM/dd/yy");
    }

    public static SimpleDateFormat getProgramDetailsDateFormat() {
        // Tuesday Sep 3, 2013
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

    /**
     * Only the time of day means anything here: the pattern has no date fields, so the day falls
     * on the epoch day in the default zone.
     */
    public static Date toTime(String time) {
        try {
            return getTimeFormat().parse(time);
        } catch (ParseException ex) {
            throw new IllegalArgumentException("Invalid time string", ex);
        }
    }

    public static Date toDate(String time, Date date, boolean shiftEnd) {
        try {
            Calendar cal = Calendar.getInstance(TimeZone.getDefault());
            // The string is the date's yyyyMMdd digits, a space, then the time, e.g. "... 12:30:00
            // PM". That is the exact shape getScheduleTimeFormat expects, so the parsed day comes
            // from date and the clock time from time.
            String value = getDateFormat().format(date) + " " + time;
            // Build date using the day of the given date and the given time:
            cal.setTime(getScheduleTimeFormat().parse(value));

            // With shiftEnd, an exact midnight (seconds not checked) is read as the end of the
            // day, so "12:00:00 AM" moves to midnight of the following day. An interval ending at
            // midnight then ends after its start instead of at the start of the same day.
            if (shiftEnd &&
                cal.get(Calendar.HOUR_OF_DAY) == 0 &&
                cal.get(Calendar.MINUTE) == 0) {
                cal.add(Calendar.DATE, 1);
            }

            return cal.getTime();
        } catch (ParseException ex) {
            throw new IllegalArgumentException("Invalid time string", ex);
        }
    }

    public static String getOnlyDate(Date date) {
        return getDateFormat().format(date);
    }

    public static Date normalizeDate(Date date) {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        cal.setTime(date);

        // Rounds to a quarter hour. A remainder of up to 10 minutes is dropped and a remainder of
        // 11 to 14 rounds up, so :52 becomes :45 and :56 becomes :60. The lenient Calendar rolls
        // :60 into :00 of the next hour, and seconds and milliseconds are cleared.
        int minutes = cal.get(Calendar.MINUTE);
        int additinalPart = minutes % 15;
        cal.set(Calendar.MINUTE, minutes - additinalPart + (additinalPart > 10 ? 15 : 0));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    public static int getRangeInMinutes(Date start, Date end) {
        // A negative span is taken as crossing midnight, so one day is added: start 23:00 and end
        // 01:00 give -22 h + 24 h = 120 minutes. Partial seconds and minutes are dropped, so
        // 90,500 ms gives 1 minute.
        int millis = (int) (end.getTime() - start.getTime());
        if (millis < 0) {
            millis = 24*60*60*1000 + millis;
        }
        int sec = ((int) (millis - millis % 1000)) / 1000;
        int min = ((int) (sec - sec % 60)) / 60;
        return min;
    }

    public static int getRangeInHours(Date start, Date end) {
        int millis = (int) (end.getTime() - start.getTime());

        // Any partial hour rounds up: 90 minutes gives 2, exactly 60 gives 1.
        return (int) Math.ceil(millis/3600000.0);
    }

    /**
     * Whole days since the epoch, floored step by step through seconds, minutes and hours. Epoch
     * millis do not depend on the Calendar's zone, so this counts UTC days.
     */
    public static long getCurrentTimeInDays() {
        long hours = getCurrentTimeInHours();
        long additionalPart = hours % 24;
        return (hours - additionalPart) / 24;
    }

    public static long getCurrentTimeInHours() {
        long min = getCurrentTimeInMinutes();
        long additionalPart = min % 60;
        return (min - additionalPart) / 60;
    }

    public static long getCurrentTimeInMinutes() {
        long sec = getCurrentTimeInSeconds();
        long additionalPart = sec % 60;
        return (sec - additionalPart) / 60;
    }

    public static long getCurrentTimeInSeconds() {
        long millis = Calendar.getInstance(TimeZone.getDefault()).getTimeInMillis();
        long additionalPart = millis % 1000;
        return (millis - additionalPart) / 1000;
    }

    public static String getHttpDate(Date date) {
        return getHttpDateFormat().format(date);
    }

    /**
     * Every 'Z' character is replaced, so a UTC suffix such as ":00Z" becomes "+00:00", an offset
     * form that the Z pattern letter accepts when parsing.
     */
    public static Date getHttpDate(String date) {
        try {
            // Z must be valid timezone like +00:00, therefore it must be replace for "Z"
            return getHttpDateFormat().parse(date.replace("Z", "+00:00"));
        } catch (ParseException ex) {
            throw new IllegalArgumentException("Invalid time string", ex);
        }
    }

    public static TimeZone getTimeZone(String timeZone) {
        return TimeZone.getTimeZone(timeZone);
    }

    /**
     * Returns a Date shifted by the target zone's offset minus the device zone's offset at that
     * instant. Formatting the result in the device zone then shows the target zone's wall-clock
     * time: with the device at UTC and a target at +02:00, two hours are added.
     */
    public static Date getLocalTime(Date time, String timeZone) {
        // convert to relevant time zone
        Calendar calendar = Calendar.getInstance(getTimeZone(timeZone));
        calendar.setTime(time);

        // calculate difference between the SKYi service time and device's time
        int dstOffset = TimeZone.getDefault().getOffset(time.getTime());
        int offset = getTimeZone(timeZone).getOffset(time.getTime()) - dstOffset;

        // and add the difference to SKYi service time
        calendar.add(Calendar.MILLISECOND, offset);
        return calendar.getTime();
    }

    /**
     * The instant stays the same and only the zone changes. DateTimeZone.forID rejects unknown
     * IDs, while TimeZone.getTimeZone used above falls back to GMT.
     */
    public static DateTime getLocalTime2(DateTime time, String timeZone) {
        return time.withZone(DateTimeZone.forID(timeZone));
    }

    /**
     * Compares year and day-of-year, each in its own DateTime's zone; now uses the default zone.
     */
    public static boolean isToday(DateTime time) {
        DateTime now = DateTime.now();
        return time.getYear() == now.getYear() && time.getDayOfYear() == now.getDayOfYear();
    }

    /**
     * Elapsed milliseconds since an epoch-millis timestamp; negative if the timestamp is in the
     * future.
     */
    public static long pastFrom(long mills) {
        return System.currentTimeMillis() - mills;
    }

    /**
     * The int is widened to long before multiplying, so days(30) = 2,592,000,000 does not overflow
     * int.
     */
    public static long seconds(int seconds) {
        return seconds * DURATION_SEC;
    }

    public static long minutes(int minutes) {
        return minutes * seconds(60);
    }

    public static long hours(int hours) {
        return hours * minutes(60);
    }

    public static long days(int days) {
        return days * hours(24);
    }

    /**
     * A null bound leaves that side open, and both checks are strict, so an instant exactly equal
     * to now is outside.
     */
    public static boolean isNowInInterval(DateTime timeFrom, DateTime timeTo) {
        return (timeFrom == null || timeFrom.isBeforeNow()) &&
               (timeTo == null || timeTo.isAfterNow());
    }

}
