/*
 * Immutable snapshot of one membership record: access is judged from the status text and the start
 * and grace-period dates, while the expire date is kept for callers that read it through the
 * getter.
 */
package com.calravel.pma.feature.pbs.passport.entity;

import java.time.ZonedDateTime;

public class MembershipInfo {
    private static final String STATUS_ON = "On";

    final String status;
    final ZonedDateTime startDate;
    final ZonedDateTime gracePeriod;
    final ZonedDateTime expireDate;

    public MembershipInfo(String status, ZonedDateTime startDate, ZonedDateTime gracePeriod, ZonedDateTime expireDate) {
        this.status = status;
        this.startDate = startDate;
        this.gracePeriod = gracePeriod;
        this.expireDate = expireDate;
    }

    /**
     * Uses strict comparisons against the current clock, so access is false exactly at the start
     * or grace-period instant, and expireDate plays no part.
     */
    public boolean hasAccess() {
        final ZonedDateTime now = ZonedDateTime.now();
        return status.equals(STATUS_ON)
                && startDate.isBefore(now)
                && gracePeriod.isAfter(now);
    }

    public ZonedDateTime getExpireDate() {
        return expireDate;
    }
}
