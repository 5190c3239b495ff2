/*
 * Contract for turning a raw schedule of type T into a stream of SongInfo entries; parse may throw
 * any exception.
 */
package com.calravel.pma.feature.nowplaying.service.producers.scheduler.parsers;

import com.annimon.stream.Stream;
import com.calravel.pma.feature.nowplaying.service.SongInfo;

public interface Parser<T> {
    Stream<SongInfo> parse(T rawSchedule) throws Exception;
}
