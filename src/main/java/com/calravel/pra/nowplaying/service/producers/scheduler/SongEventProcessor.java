/*
 * Turns song events whose intervals may overlap or be empty into a time-ordered LinkedList without
 * overlaps, then adds no-song placeholders in long gaps. In process, treatTimeIntervals drops or
 * widens each event, the stream is sorted, intersectWithDequeLast folds the events in while
 * comparing each only with the list's tail, and insertNoSongEvents fills gaps wider than the
 * NpService threshold.
 */
package com.calravel.pra.nowplaying.service.producers.scheduler;

import com.annimon.stream.Stream;
import com.calravel.pra.common.DateTimeInterval;
import com.calravel.pra.nowplaying.service.NpService;
import com.calravel.pra.nowplaying.service.SongInfo;
import com.calravel.pra.nowplaying.service.events.Event;
import com.calravel.pra.nowplaying.service.events.SongEvent;

import java.util.LinkedList;
import java.util.ListIterator;

import org.threeten.bp.Duration;
import org.threeten.bp.LocalDateTime;

class SongEventProcessor {

    public static Stream<SongEvent> removeOld(Stream<SongEvent> events) {
        // now is read once, so every event is compared with the same moment, and an event ending
        // exactly then is dropped.
        LocalDateTime now = LocalDateTime.now();
        return events.filter(event -> event.getEndTime().isAfter(now));
    }

    /**
     * Transform stream of events with intersected time intervals to linked list.
     *
     * @param events events with ivalid time intervals
     * @return linked list for events without intersected intervals
     */
    static LinkedList<SongEvent> process(Stream<SongEvent> events) {
        // The reduce identity is a single LinkedList that is mutated at every step. Sorting first
        // matters because the fold only looks at the list's tail.
        LinkedList<SongEvent> list = events
                .flatMap(SongEventProcessor::treatTimeIntervals)
                .sortBy(Event::getInterval)
                .reduce(new LinkedList<>(), SongEventProcessor::intersectWithDequeLast);
        insertNoSongEvents(list, NpService.THRESHOLD.get());
        return list;
    }

    static LinkedList<SongEvent> insertNoSongEvents(LinkedList<SongEvent> events, Duration threshold) {
        // Inserts a placeholder wherever the gap from one event's end to the next event's start
        // exceeds threshold, changing the list in place. Example with a two-minute threshold: an
        // end at 10:00 and a start at 10:05 give a placeholder at 10:02, while a gap of exactly
        // two minutes adds none.
        final ListIterator<SongEvent> iter = events.listIterator();
        if (iter.hasNext()) {
            SongEvent prev = iter.next();
            while (iter.hasNext()) {
                SongEvent next = iter.next();
                Duration interval = Duration.between(prev.getEndTime(), next.getStartTime());
                if (interval.compareTo(threshold) > 0) {
                    // Steps back before next, adds the placeholder there, and steps past next
                    // again, so the loop neither revisits next nor compares against the
                    // placeholder.
                    iter.previous();
                    iter.add(nosongAfter(prev, threshold));
                    iter.next();
                }
                prev = next;
            }
        }

        return events;
    }

    static SongEvent nosongAfter(SongEvent event, Duration threshold) {
        // The placeholder starts threshold after the event ends and carries SongInfo.DUMMY. No end
        // is set here.
        return ((SongEvent.Builder) new SongEvent.Builder()
                .start(event.getEndTime().plus(threshold)))
                .value(SongInfo.DUMMY)
                .build();
    }

    static SongEvent nosongAfter(SongEvent event) {
        return nosongAfter(event, NpService.THRESHOLD.get());
    }

    private static Stream<SongEvent> treatTimeIntervals(SongEvent event) {
        // An end of LocalDateTime.MIN removes the event, and a zero-length interval is widened to
        // one minute.
        DateTimeInterval interval = event.getInterval();
        if (interval.getEnd().isEqual(LocalDateTime.MIN)) {
            return Stream.empty();
        } else if (interval.getStart().equals(interval.getEnd())) {
            return Stream.of(event.withEndTime(event.getInterval().getStart().plusMinutes(1)));
        } else {
            return Stream.of(event);
        }
    }

    /**
     * Intersect just last deque element with one from stream. Use single ended
     * linked list as accumulator. This implementation is based on the fact that
     * events sorted by time (but they still may overlap).
     */
    static LinkedList<SongEvent> intersectWithDequeLast(LinkedList<SongEvent> list, SongEvent newNode) {
        // The tail events that insideOf places within the new interval are dropped, and the last
        // remaining one is split around the new event. Example: a tail of 10:00–10:10 and a new
        // event of 10:04–10:06 give 10:00–10:04, the new event, then 10:06–10:10. A tail that
        // starts no earlier and ends no later than the new event is dropped whole.
        DateTimeInterval newTime = newNode.getInterval();
        LocalDateTime newStart = newTime.getStart();
        LocalDateTime newEnd = newTime.getEnd();

        if (list.isEmpty()) {
            list.push(newNode);
        } else {
            while (!list.isEmpty() && list.peekLast()
                    .getInterval()
                    .insideOf(newTime)) {
                list.pollLast();
            }

            if (list.isEmpty()) {
                list.addLast(newNode);
                return list;
            }
            SongEvent lastEvent = list.pollLast();
            DateTimeInterval lastTime = lastEvent.getInterval();

            if (lastTime.getStart().isBefore(newTime.getStart())) {
                if (!lastTime.getEnd().isAfter(newStart)) {
                    list.addLast(lastEvent);
                } else {
                    list.addLast(lastEvent.withEndTime(newStart));
                }
            }

            list.addLast(newNode);

            if (lastTime.getEnd().isAfter(newTime.getEnd())) {
                if (lastTime.getStart().isBefore(newEnd)) {
                    list.addLast(lastEvent.withStartTime(newEnd));
                } else {
                    list.addLast(lastEvent);
                }
            }
        }
        return list;
    }

    static LinkedList<SongEvent> insertOverList(LinkedList<SongEvent> list, SongEvent newEvent) {
        // Expects an ordered list without overlaps. Example: 9–10, 10–11 and 11–12 with a new
        // event of 9:30–11:30 give 9–9:30, the new event, then 11:30–12. If no event ends after
        // newStart, the new event is appended.
        ListIterator<SongEvent> iterator = list.listIterator();
        DateTimeInterval newTime = newEvent.getInterval();
        LocalDateTime newStart = newTime.getStart();
        LocalDateTime newEnd = newTime.getEnd();
        boolean prevOneOverStarts = false;
        SongEvent prevEvent = null;

        /*
         * Looking for first song which should cover newEvent start.
         * Remove song before it if it overlaps with newEvent start.
         */
        while (iterator.hasNext() && !prevOneOverStarts) {
            prevEvent = iterator.next();
            prevOneOverStarts = prevEvent.getInterval().getEnd().isAfter(newStart);
        }
        if (prevOneOverStarts) {
            iterator.remove();
            if (prevEvent.getInterval().getStart().isBefore(newStart)) {
                iterator.add(prevEvent.withEndTime(newStart));
            }

            iterator.add(newEvent);
        } else {
            iterator.add(newEvent);
            return list;
        }

        /*
         * Looking for last song which shold be covered by newEvent end.
         * Remove songs beteen prevEvent and lastEvent
         */
        boolean nextOverEnd = prevEvent.getInterval().getEnd().isAfter(newEnd);
        // If the first overlapped event already ends after newEnd, it is the one split below.
        // Otherwise later events are removed until one ends after newEnd, and only that one is
        // re-added, trimmed or whole.
        while (!nextOverEnd && iterator.hasNext()) {
            prevEvent = iterator.next();
            nextOverEnd = prevEvent.getInterval().getEnd().isAfter(newEnd);
            iterator.remove();
        }

        if (nextOverEnd) {
            SongEvent lastEvent = prevEvent;
            if (lastEvent.getInterval().getStart().isBefore(newEnd)) {
                iterator.add(lastEvent.withStartTime(newEnd));
            } else {
                iterator.add(lastEvent);
            }
        }

        return list;
    }
}
