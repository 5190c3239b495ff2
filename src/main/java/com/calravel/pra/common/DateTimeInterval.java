package com.calravel.pra.common;

import org.threeten.bp.LocalDateTime;

/**
 * A time interval from its start to its end (local date-times), ordered by start, then by end.
 */
public final class DateTimeInterval implements Comparable<DateTimeInterval> {

    private final LocalDateTime start;
    private final LocalDateTime end;

    public DateTimeInterval(LocalDateTime start, LocalDateTime end) {
        this.start = start;
        this.end = end;
    }

    /** From now on, without end. */
    public static DateTimeInterval fromNow() {
        // With MAX as its end, this interval lies inside another only if that one also ends at
        // MAX.
        return new DateTimeInterval(LocalDateTime.now(), LocalDateTime.MAX);
    }

    public LocalDateTime getStart() {
        return start;
    }

    public LocalDateTime getEnd() {
        return end;
    }

    /** Whether this interval lies within the other one (their bounds included). */
    public boolean insideOf(DateTimeInterval other) {
        // Bounds are inclusive on both sides, so equal intervals lie inside each other.
        return !start.isBefore(other.start) && !end.isAfter(other.end);
    }

    @Override
    public int compareTo(DateTimeInterval other) {
        // Ties on start are broken by end; the result is 0 only when both bounds are equal.
        int byStart = start.compareTo(other.start);
        return byStart != 0 ? byStart : end.compareTo(other.end);
    }

    @Override
    public String toString() {
        return "[" + start + " - " + end + "]";
    }
}
