/*
 * Factories for TimeParser implementations. The first two ignore their inputs and measure from the
 * current moment. The iso8601 variants build a DailyTimeParser from zones and a default day.
 */
package com.calravel.pma.feature.nowplaying.service.producers.scheduler.parsers;

import com.calravel.pra.common.DateTimeInterval;

import org.threeten.bp.Duration;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;

public class TimeParsers {
    public static TimeParser infinityFromNow() {
        return (playdate, start, stop) -> DateTimeInterval.fromNow();
    }

    public static TimeParser durationFromNow(Duration duration) {
        return (playdate, start, stop) -> {
            // Read on every call, so each parsed entry gets a window starting at the moment it is
            // parsed.
            LocalDateTime now = LocalDateTime.now();

            return new DateTimeInterval(now, now.plus(duration));
        };
    }

    public static TimeParser iso8601(ZoneId timezone, ZoneId timezoneToConvert, ZonedDateTime defaultDay) {
        return new DailyTimeParser(timezone, timezoneToConvert, defaultDay);
    }

    public static TimeParser iso8601(int defaultOffsetHours) {
        // The source zone is a fixed offset of the given hours, so 3 gives +03:00. Results are in
        // the device's default zone. The default day is captured when this factory runs, not when
        // parsing happens.
        return iso8601(ZoneId.ofOffset("", ZoneOffset.ofHours(defaultOffsetHours)), ZoneId.systemDefault(), ZonedDateTime.now());
    }
}
