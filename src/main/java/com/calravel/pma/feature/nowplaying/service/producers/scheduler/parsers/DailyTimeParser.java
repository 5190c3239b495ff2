/*
 * Turns a schedule entry's date string and start and end clock times into a DateTimeInterval of
 * local date-times in a target zone. parseTimeInterval parses both times with parseLocalTime. It
 * picks the day by parsing the date string, or by truncating the configured default day when that
 * string is empty; either way the day is read in the source zone. Each time is then set on that
 * day with withTime and converted to the target zone. An end time earlier than the start is moved
 * to the next day, so an interval that crosses midnight still runs forward.
 */
package com.calravel.pma.feature.nowplaying.service.producers.scheduler.parsers;

import com.google.common.base.MoreObjects;
import com.calravel.pra.common.DateTimeInterval;

import java.text.ParsePosition;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatterBuilder;
import org.threeten.bp.format.DateTimeParseException;
import org.threeten.bp.temporal.ChronoField;
import org.threeten.bp.temporal.ChronoUnit;
import org.threeten.bp.temporal.TemporalAccessor;

import static org.threeten.bp.format.DateTimeFormatter.ISO_LOCAL_DATE_TIME;
import static org.threeten.bp.format.DateTimeFormatter.ISO_LOCAL_TIME;
import static org.threeten.bp.temporal.ChronoField.HOUR_OF_DAY;
import static org.threeten.bp.temporal.ChronoField.MINUTE_OF_HOUR;
import static org.threeten.bp.temporal.ChronoField.SECOND_OF_MINUTE;

class DailyTimeParser implements TimeParser {
    /**
     * Zone in which the schedule's date and clock times are read.
     */
    private final ZoneId from;
    /**
     * Zone the resulting interval is converted into; the zone itself is then dropped, leaving
     * local date-times.
     */
    private final ZoneId to;
    /**
     * Consulted only when playDate is empty, and only its date as seen in the source zone matters,
     * because useDefaultDay truncates the time of day.
     */
    private final ZonedDateTime defaultDay;

    DailyTimeParser(ZoneId from, ZoneId to, ZonedDateTime defaultDay) {
        this.from = from;
        this.to = to;
        this.defaultDay = defaultDay;
    }

    @Override
    public DateTimeInterval parseTimeInterval(String playDate, String startTime, String endTime) {
        // Missing start seconds default to 0 and missing end seconds to 59, so "10:00" to "10:05"
        // covers 10:00:00 through 10:05:59, making the end minute inclusive.
        LocalTime start = parseLocalTime(startTime, 0);
        LocalTime end = parseLocalTime(endTime, 59);
        ZonedDateTime day = playDate.isEmpty()
                ? useDefaultDay(defaultDay, from)
                : parseDayDate(playDate, from);
        LocalDateTime s = withTime(day, start)
                .withZoneSameInstant(to)
                       .toLocalDateTime();
        // Example: start 23:30 and end 00:30 on the 5th give an end of the 6th at 00:30:59. Equal
        // times stay on the same day.
        LocalDateTime e = withTime(end.isBefore(start) ? day.plusDays(1) : day, end)
                .withZoneSameInstant(to)
                       .toLocalDateTime();
        return new DateTimeInterval(s, e);
    }

    static LocalTime parseLocalTime(CharSequence timeStr, int defaultSeconds) {
        // Checks the fallback seconds against 0..59 before parsing, so a bad default fails even
        // for text that has its own seconds.
        final int sec = SECOND_OF_MINUTE.checkValidIntValue(defaultSeconds);
        ParsePosition pos = new ParsePosition(0);
        // Unresolved parsing keeps the raw fields, so absent seconds can take the caller's default
        // instead of the zero that normal resolution would supply.
        TemporalAccessor time = ISO_LOCAL_TIME.parseUnresolved(timeStr, pos);
        int errIndex = pos.getErrorIndex();
        // parseUnresolved returns null on failure and records the error index, so this check must
        // come before time.query.
        if (errIndex >= 0) {
            throw new DateTimeParseException("Text '" + timeStr + "' could not be parsed at index " + errIndex, timeStr, errIndex);
        }
        // Successful ISO parsing always includes hour and minute, so in practice only the seconds
        // use a fallback; any fractional seconds are not carried into the result.
        return time.query(temporal -> LocalTime.of(
                getIntFieldValue(temporal, HOUR_OF_DAY, 0),
                getIntFieldValue(temporal, MINUTE_OF_HOUR, 0),
                getIntFieldValue(temporal, SECOND_OF_MINUTE, sec)
        ));
    }

    /**
     * Converts to the source zone before truncating, so the date is the one seen in that zone. For
     * example, 02:00 UTC becomes the previous day in a zone at -05:00.
     */
    static ZonedDateTime useDefaultDay(ZonedDateTime defaultDay, ZoneId from) {
        return defaultDay.withZoneSameInstant(from)
                         .truncatedTo(ChronoUnit.DAYS);
    }

    /**
     * Needs a full ISO local date-time with an optional zone or offset suffix, so a bare date such
     * as 2020-01-05 fails to parse. The source zone applies when the text carries none, and the
     * parsed time of day is discarded by truncation. The formatter is rebuilt on every call.
     */
    static ZonedDateTime parseDayDate(String s, ZoneId from) {
        return ZonedDateTime.from(
                new DateTimeFormatterBuilder()
                        .append(ISO_LOCAL_DATE_TIME)
                        .optionalStart()
                        .appendZoneOrOffsetId()
                        .toFormatter()
                        .withZone(from)
                        .parse(s))
                            .truncatedTo(ChronoUnit.DAYS);
    }

    private static int getIntFieldValue(TemporalAccessor temporal, ChronoField field, int defaultValue) {
        // Uses the parsed field when present, otherwise the default after checking it against the
        // field's valid range.
        return temporal.isSupported(field) ? temporal.get(field) : field.checkValidIntValue(defaultValue);
    }

    /**
     * Each with-call resolves through the zone's local-time rules, so a time that falls in a
     * daylight-saving gap is shifted forward. Nanoseconds come from p, which is zero after day
     * truncation.
     */
    private static ZonedDateTime withTime(ZonedDateTime p, LocalTime t) {
        return p.withHour(t.getHour())
                .withMinute(t.getMinute())
                .withSecond(t.getSecond());
    }

    @Override
    public String toString() {
        // Includes both zones and the default day, as TimeParser asks of its implementations.
        return MoreObjects.toStringHelper(this)
                          .add("from", from)
                          .add("to", to)
                          .add("defaultDay", defaultDay)
                          .toString();
    }
}
