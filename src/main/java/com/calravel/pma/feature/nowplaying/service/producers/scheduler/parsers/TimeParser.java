package com.calravel.pma.feature.nowplaying.service.producers.scheduler.parsers;

import com.calravel.pra.common.DateTimeInterval;

/*
 * <p>Derived classes should have proper {@link Object#toString()} methods
 * that include their initial state information such as timezones and etc.
 */
public interface TimeParser {
    /**
     * Implementations in TimeParsers ignore some or all of these arguments.
     */
    DateTimeInterval parseTimeInterval(String playDate, String startTime, String endTime);
}
