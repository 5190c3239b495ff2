/*
 * Turns a source of type T into a stream of SongInfo and may throw any exception.
 */
package com.calravel.pra.nowplaying.service.producers.scheduler.parsers;

import com.annimon.stream.Stream;
import com.calravel.pra.nowplaying.service.SongInfo;

public interface Parser<T> {
    Stream<SongInfo> parse(T source) throws Exception;
}
