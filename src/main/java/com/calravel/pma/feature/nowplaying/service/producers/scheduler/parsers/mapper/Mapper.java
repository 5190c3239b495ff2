package com.calravel.pma.feature.nowplaying.service.producers.scheduler.parsers.mapper;

import com.annimon.stream.Stream;
import com.annimon.stream.function.ThrowableFunction;
import com.calravel.pma.feature.nowplaying.service.SongInfo;
import com.calravel.pma.feature.nowplaying.service.producers.scheduler.parsers.Parser;

/**
 * Basic interface of so called list processor. {@link Parser} that aggregates data
 * by using XML or/and JSON tree like structure path notations.
 */
public interface Mapper<T> extends Parser<T>, ThrowableFunction<T, Stream<SongInfo>, Exception> {
    /**
     * parse is apply, so a Mapper works both as a Parser and as a throwing function.
     */
    @Override
    default Stream<SongInfo> parse(T data) throws Exception {
        return apply(data);
    }
}
