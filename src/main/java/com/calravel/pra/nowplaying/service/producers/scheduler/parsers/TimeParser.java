package com.calravel.pra.nowplaying.service.producers.scheduler.parsers;

import com.calravel.pra.common.DateTimeInterval;

/**
 * The first argument is the day; DailyTimeParser falls back to its default day when it is empty.
 */
public interface TimeParser {

    /**
     * Builds a time interval from a day value and start and end times.
     */
    DateTimeInterval parseTimeInterval(String format, String start, String end);
}
