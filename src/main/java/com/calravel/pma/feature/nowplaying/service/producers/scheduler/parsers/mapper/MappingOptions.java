/*
 * Holds one TimeParser, fixed at construction, and hands it out through getTimeParser.
 */
package com.calravel.pma.feature.nowplaying.service.producers.scheduler.parsers.mapper;

import com.calravel.pma.feature.nowplaying.service.producers.scheduler.parsers.TimeParser;

public class MappingOptions {

    private final TimeParser timeParser;

    public MappingOptions(TimeParser timeParser) {
        this.timeParser = timeParser;
    }

    public TimeParser getTimeParser() {
        return timeParser;
    }

}
