/*
 * Classifies an airing as upcoming, live or past by comparing the current time with its start and
 * end dates.
 */
package com.calravel.rbm.data;

import com.annimon.stream.Optional;

import java.time.ZonedDateTime;

public enum AiringState {
    EXPIRED, ENABLED, FUTURE;

    public static Optional<AiringState> now(final Segment.ShortInfo airing) {
        return of(airing, ZonedDateTime.now());
    }

    /**
     * The start is inclusive and the end is exclusive. For an airing from 10:00 to 11:00, 09:59
     * gives FUTURE, 10:00 gives ENABLED and 11:00 gives EXPIRED. The result is empty when either
     * date is missing or the start is after the end. When start equals end, ENABLED never results.
     */
    private static Optional<AiringState> of(final Segment.ShortInfo airing, final ZonedDateTime now) {
        final ZonedDateTime start = airing.getStartDate();
        final ZonedDateTime end = airing.getEndDate();
        if (start != null && end != null) {
            if (start.isAfter(end)) {
                return Optional.empty();
            }
            else if (now.isBefore(start)) {
                return Optional.of(FUTURE);
            }
            else if (now.isBefore(end)) {
                return Optional.of(ENABLED);
            }
            else {
                return Optional.of(EXPIRED);
            }
        }
        return Optional.empty();
    }
}
