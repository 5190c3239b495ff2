/*
 * Cleans a parsed stream of SongEvents into a time-ordered list for scheduling. process() drops
 * events without an end, gives zero-length events one minute, and sorts them by interval. It then
 * folds them with intersectWithDequeLast, so each added event cuts into the earlier one it
 * overlaps. Finally, gaps longer than NpService.THRESHOLD are filled with no-song events.
 * DataLoader applies removeOld before process.
 */
package com.calravel.pma.feature.nowplaying.service.producers.scheduler;

import com.annimon.stream.Stream;
import com.calravel.pma.feature.nowplaying.service.NpService;
import com.calravel.pma.feature.nowplaying.service.SongInfo;
import com.calravel.pma.feature.nowplaying.service.events.Event;
import com.calravel.pma.feature.nowplaying.service.events.SongEvent;
import com.calravel.pra.common.DateTimeInterval;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.threeten.bp.Duration;
import org.threeten.bp.LocalDateTime;

/**
 * 1. Removes old.
 * 2. Adjust ranges.
 * 3. Insert Nosong events between songs if necessary.
 */
class SongEventProcessor {

    public static Stream<SongEvent> removeOld(Stream<SongEvent> songEventStream) {
        LocalDateTime now = LocalDateTime.now();
        // An event ending exactly now is also dropped, because isAfter is strict.
        return songEventStream.filter(it -> it.getEndTime().isAfter(now));
    }

    static List<SongEvent> process(Stream<SongEvent> songs) {
        LinkedList<SongEvent> queue = songs
                .flatMap(SongEventProcessor::treatTimeIntervals)
                .sortBy(Event::getInterval)
                .reduce(new LinkedList<>(), SongEventProcessor::intersectWithDequeLast);
        // Gap filling runs last, so it sees the final non-overlapping intervals.
        insertNoSongEvents(queue, NpService.THRESHOLD.get());
        return queue;
    }

    static LinkedList<SongEvent> insertNoSongEvents(LinkedList<SongEvent> queue, Duration threshold) {
        ListIterator<SongEvent> iterator = queue.listIterator();
        if (iterator.hasNext()) {
            SongEvent prev = iterator.next();
            while (iterator.hasNext()) {
                SongEvent next = iterator.next();
                // Only a gap strictly longer than the threshold gets a no-song event; a gap equal
                // to it is left alone.
                if (Duration.between(prev.getEndTime(), next.getStartTime()).compareTo(threshold) > 0) {
                    // Stepping back, adding and stepping forward inserts the no-song event between
                    // prev and next, and the loop continues after next. E.g. a song ending at
                    // 10:00 followed by one at 10:30 gets a no-song event starting at 10:00 plus
                    // the threshold.
                    iterator.previous();
                    iterator.add(nosongAfter(prev, threshold));
                    iterator.next();
                }
                // prev becomes the real next song, never the inserted no-song event.
                prev = next;
            }
        }
        return queue;
    }

    static SongEvent nosongAfter(SongEvent prev, Duration threshold) {
        return new SongEvent.Builder()
                .start(prev.getEndTime().plus(threshold))
                .value(SongInfo.DUMMY)
                .build();
    }

    static SongEvent nosongAfter(SongEvent prev) {
        return nosongAfter(prev, NpService.THRESHOLD.get());
    }

    /** Ensure each SongEvent has a non-empty interval. If such than creates it 1 min long. */
    private static Stream<SongEvent> treatTimeIntervals(SongEvent e) {
        DateTimeInterval originalInterval = e.getInterval();
        if (originalInterval.getEnd().isEqual(LocalDateTime.MIN)) {
            /* If does not have an end time (NaT - Not a Time) then drop it */
            return Stream.empty();
        } else if (originalInterval.getStart().equals(originalInterval.getEnd())) {
            /* If have no time interval (same start and end) - then create it 1 min long */
            return Stream.of(e.withEndTime(e.getInterval().getStart().plusMinutes(1)));
        } else {
            return Stream.of(e);
        }
    }

    /**
     * Folds b into the list built so far, with b winning any overlap. Trailing events whose
     * interval is inside b's are removed first. The last remaining event a then keeps its part
     * before b, ending at bStart, and its part after b, starting at bEnd. E.g. a at 10:00–10:30
     * and b at 10:10–10:20 give a 10:00–10:10, b, then a 10:20–10:30.
     */
    static LinkedList<SongEvent> intersectWithDequeLast(LinkedList<SongEvent> stack, SongEvent b) {
        DateTimeInterval interval = b.getInterval();
        LocalDateTime bEnd = interval.getEnd();
        LocalDateTime bStart = interval.getStart();
        if (stack.isEmpty()) {
            // On an empty list, push has the same effect as addLast.
            stack.push(b);
        } else {
            while (!stack.isEmpty() && stack.peekLast().getInterval().insideOf(interval)) {
                stack.pollLast();
            }
            SongEvent a = stack.pollLast();
            // Every earlier event was covered by b, so b is simply appended.
            if (a == null) {
                stack.addLast(b);
                return stack;
            }
            DateTimeInterval aInterval = a.getInterval();
            if (aInterval.getStart().isBefore(interval.getStart())) {// first, shrink a
                if (aInterval.getEnd().isAfter(bStart)) {
                    stack.addLast(a.withEndTime(bStart));
                } else {
                    stack.addLast(a);
                }
            }
            stack.addLast(b);
            if (aInterval.getEnd().isAfter(interval.getEnd())) {// second, shrink a
                if (aInterval.getStart().isBefore(bEnd)) {
                    stack.addLast(a.withStartTime(bEnd));
                } else {
                    stack.addLast(a);
                }
            }
        }
        return stack;
    }

    /** Inserts b into the ordered list, cutting or removing the events it overlaps. */
    static LinkedList<SongEvent> insertOverList(LinkedList<SongEvent> in, SongEvent b) {
        // Walks the whole list. It finds the first event ending after bStart, replaces it with its
        // part before b, and inserts b. It then removes following events up to the first one
        // ending after bEnd, which is re-added from bEnd on. If no event ends after bStart, b is
        // appended at the end.
        ListIterator<SongEvent> iterator = in.listIterator();
        DateTimeInterval interval = b.getInterval();
        LocalDateTime bEnd = interval.getEnd();
        LocalDateTime bStart = interval.getStart();
        boolean enoughFirstLimit = false;
        SongEvent a = null;
        while (iterator.hasNext() && !enoughFirstLimit) {
            a = iterator.next();
            enoughFirstLimit = a.getInterval().getEnd().isAfter(bStart);
        }

        if (enoughFirstLimit) {
            iterator.remove();
            if (a.getInterval().getStart().isBefore(bStart)) {// first, shrink a
                iterator.add(a.withEndTime(bStart));
            }
            iterator.add(b);

            boolean enoughSecondLimit;
            while (!(enoughSecondLimit = a.getInterval().getEnd().isAfter(bEnd)) && iterator.hasNext()) {
                a = iterator.next();
                iterator.remove();
            }

            if (enoughSecondLimit) {// second, shrink a
                if (a.getInterval().getStart().isBefore(bEnd)) {
                    iterator.add(a.withStartTime(bEnd));
                } else {
                    iterator.add(a);
                }
            }

        } else {
            iterator.add(b);
        }

        return in;
    }
}
