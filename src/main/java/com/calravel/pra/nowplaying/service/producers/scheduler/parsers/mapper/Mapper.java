/*
 * Joins Parser and ThrowableFunction so that a mapper's apply also serves as parse, letting any
 * mapper be used where a Parser is expected.
 */
package com.calravel.pra.nowplaying.service.producers.scheduler.parsers.mapper;

import com.annimon.stream.Stream;
import com.annimon.stream.function.ThrowableFunction;
import com.calravel.pra.nowplaying.service.SongInfo;
import com.calravel.pra.nowplaying.service.producers.scheduler.parsers.Parser;

public
interface Mapper<T> extends Parser<T>, ThrowableFunction<T, Stream<SongInfo>, Exception> {

  @Override
  default Stream<SongInfo> parse(T data) throws Exception {
    return apply(data);
  }
}
