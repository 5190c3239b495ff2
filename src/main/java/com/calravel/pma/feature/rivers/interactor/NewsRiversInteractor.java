/*
 * Derives timing from a list of news segments with start and end dates: the delay until the next
 * segment begins, used to trigger a reload, and which segment covers the present moment.
 */
package com.calravel.pma.feature.rivers.interactor;

import com.annimon.stream.IntPair;
import com.annimon.stream.Objects;
import com.annimon.stream.OptionalInt;
import com.annimon.stream.Stream;
import com.calravel.rbm.data.Segment;

import io.reactivex.Maybe;

import java.util.List;
import java.util.concurrent.TimeUnit;

import java.time.Duration;
import java.time.ZonedDateTime;

public class NewsRiversInteractor {

    public static Maybe<?> scheduleNextReload(List<Segment.ShortInfo> stations) {
        ZonedDateTime now = ZonedDateTime.now();

        // Picks the first future start in list order, which is the earliest only if the list is
        // sorted; with none, the Maybe completes empty.
        return Stream.of(stations)
                .map(Segment.ShortInfo::getStartDate)
                .filter(Objects::nonNull)
                .filter(now::isBefore)
                .findFirst()
                .mapToLong(start -> {
                    final Duration d = Duration.between(now, start);
                    // Rounds partial seconds up so the timer never fires before the start, e.g.
                    // 90.2 seconds becomes 91.
                    return d.getSeconds() + (d.getNano() > 0 ? 1 : 0);
                })
                .mapToObj(seconds -> Maybe.timer(seconds, TimeUnit.SECONDS))
                .orElse(Maybe.empty());
    }

    public static OptionalInt indexOfCurrent(List<Segment.ShortInfo> stations) {
        final ZonedDateTime now = ZonedDateTime.now();
        // Gives the index of the first segment covering now; segments missing either date never
        // match.
        return Stream.of(stations)
                .findIndexed((idx, s) -> isEnabledForTime(s, now))
                .mapToInt(IntPair::getFirst);
    }

    private static boolean isEnabledForTime(Segment.ShortInfo segment,
                                            ZonedDateTime time) {
        final ZonedDateTime start = segment.getStartDate();
        final ZonedDateTime end = segment.getEndDate();
        return null != start && null != end && isInInterval(start, end, time);
    }

    private static boolean isInInterval(ZonedDateTime start,
                                        ZonedDateTime end,
                                        ZonedDateTime time) {
        // Both ends are exclusive, so a time exactly at a start or an end is outside.
        return time.isAfter(start) && time.isBefore(end);
    }
}
