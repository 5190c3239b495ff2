/*
 * Turns a signed count of seconds into a chain of unit fields, built from the smallest unit
 * upward.
 */
package com.calravel.pma.feature.player.view;

import com.calravel.commons.lang.MathUtils;

/**
 * A formatter that can be used to convert seconds into human-readable format. The generated string consists of a
 * chain of values for seconds, minutes, hours and days.
 */
public enum ChainFormatter {
    SEC(60, "%02d", ""),
    MIN(60, "%02d", ":"),
    HOUR(24, "%02d", ":"),
    DAY(1, "%dd", "\n");

    private final int mSize;
    private final String mFormat;
    private final String mSep;

    ChainFormatter(int size, String format, String sep) {
        mSize = size;
        mFormat = format;
        mSep = sep;
    }

    public static String format(int sec) {
        return DAY.chainFormat(sec, MIN);
    }

    /**
     * Units below this one are emitted one by one, and any remainder goes into this unit. Units up
     * to minReqTimeUnit always appear, even when zero. For example, format(3725) on DAY with MIN
     * gives "05", then "02:05", then "01:02:05", and leaves 0 for days.
     */
    public String chainFormat(int sec, ChainFormatter minReqTimeUnit) {
        StringBuilder result = new StringBuilder("");
        int sign = MathUtils.signum(sec);
        int all = this.ordinal();
        int least = minReqTimeUnit.ordinal();
        sec = Math.abs(sec);
        int operand = 0;

        while ((sec > 0 || operand <= least) && operand < all) {
            ChainFormatter formatter = ChainFormatter.values()[operand];
            int size = formatter.mSize;
            // A unit of size 1 takes the whole remainder instead of a modulo.
            int mod = size > 1 ? sec % size : sec;
            result.insert(0, String.format(formatter.mFormat + formatter.mSep, mod));

            sec /= formatter.mSize;

            operand++;
        }

        // For 90000 seconds the loop leaves "01:00:00" with 1 left over, which becomes
        // "1d\n01:00:00".
        if (sec > 0) {
            String last = result.length() != 0 ? mSep : "";
            result.insert(0, String.format(mFormat + last, sec));
        } else if (least >= all) {
            result.insert(0, String.format(mFormat + mSep, sec));
        }

        if (sign < 0) {
            result.insert(0, "-");
        }
        return result.toString();
    }
}
