/*
 * Checks TimeUtils in four parts. It reads "hh:mm:ss AM/PM" text onto a given day, where a flag
 * moves midnight to the next day. It rejects unreadable time text. It measures ranges in minutes
 * that wrap past midnight. It rounds a date to the nearest quarter hour with zero seconds.
 */
package com.calravel.rbm.impl;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class TimeUtilsTest {

    @Test
    public void scheduleMidnightMovesToTheNextDayOnlyWhenAsked() {
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.MARCH, 5, 10, 0, 0);
        // The flag only moves 12:00:00 AM: with true it lands on the 6th, while 07:30:00 PM with
        // true stays on the 5th.
        Date same = TimeUtils.toDate("12:00:00 AM", day.getTime(), false);
        Date next = TimeUtils.toDate("12:00:00 AM", day.getTime(), true);
        assertEquals("20240305", TimeUtils.getOnlyDate(same));
        assertEquals("20240306", TimeUtils.getOnlyDate(next));
        assertEquals("20240305", TimeUtils.getOnlyDate(TimeUtils.toDate("07:30:00 PM", day.getTime(), true)));
    }

    @Test(expected = IllegalArgumentException.class)
    public void badTimeIsRejected() {
        TimeUtils.toTime("25 o'clock");
    }

    @Test
    public void rangeInMinutesWrapsOverMidnight() {
        // Instants 23 hours and 1 hour after the epoch. From the later to the earlier wraps past
        // midnight, 23:00 to 01:00, giving 120 minutes. The other way gives 22 × 60 = 1320.
        Date late = new Date(23 * 3600_000L);
        Date early = new Date(3600_000L);
        assertEquals(120, TimeUtils.getRangeInMinutes(late, early));
        assertEquals(22 * 60, TimeUtils.getRangeInMinutes(early, late));
    }

    @Test
    public void normalizeRoundsToQuarterHours() {
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        // 9:11:42 rounds to 9:15, since 11 is nearer 15 than 0. Setting the minute to 24
        // afterwards also gives 15, since 24 is nearer 15 than 30.
        c.set(2024, Calendar.JANUARY, 1, 9, 11, 42);
        c.setTime(TimeUtils.normalizeDate(c.getTime()));
        assertEquals(15, c.get(Calendar.MINUTE));
        c.set(Calendar.MINUTE, 24);
        c.setTime(TimeUtils.normalizeDate(c.getTime()));
        assertEquals(15, c.get(Calendar.MINUTE));
        // Seconds are zeroed by the rounding, not kept from the 42 set above.
        assertEquals(0, c.get(Calendar.SECOND));
    }

}
