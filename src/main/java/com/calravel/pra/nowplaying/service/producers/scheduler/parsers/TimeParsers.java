/*
 * Factory methods for TimeParser. Two of them ignore their arguments and build intervals from the
 * moment of each call, and the iso8601 ones build a DailyTimeParser.
 */
package com.calravel.pra.nowplaying.service.producers.scheduler.parsers;

import com.calravel.pra.common.DateTimeInterval;

import org.threeten.bp.Duration;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;

public class TimeParsers {

    public static TimeParser infinityFromNow() {
        return (format, start, end) -> DateTimeInterval.fromNow();
    }

    public static TimeParser durationFromNow(Duration duration) {
        return (format, start, end) -> {
            final LocalDateTime start1 = LocalDateTime.now();
            final LocalDateTime end1 = start1.plus(duration);
            return new DateTimeInterval(start1, end1);
        };
    }

    public static TimeParser iso8601(ZoneId from, ZoneId to, ZonedDateTime defaultDay) {
        return new DailyTimeParser(from, to, defaultDay);
    }

    /**
     * Reads times at a fixed offset of from hours and converts them to the system zone. The
     * default day is fixed when this parser is made, not on each call.
     */
    public static TimeParser iso8601(int from) {
        return iso8601(ZoneId.ofOffset("", ZoneOffset.ofHours(from)),
            ZoneId.systemDefault(),
            ZonedDateTime.now());
    }

}
