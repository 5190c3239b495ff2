/*
 * Small integer helpers for bounding, percentages and sign.
 */
package com.calravel.commons.lang;

public class MathUtils {

    public static int opt(int value, int floor, int ceil) {
        // When floor exceeds ceil, floor wins: opt(5, 10, 3) gives 10.
        return Math.max(floor, Math.min(value, ceil));
    }

    public static long opt(long value, long floor, long ceil) {
        return Math.max(floor, Math.min(value, ceil));
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    public static int percentage(long what, long from) {
        // The result is truncated toward zero: percentage(1, 3) gives 33.
        return (int) ((double) what / (double) from * 100.0D);
    }

    public static int signum(int value) {
        return (value < 0 ? -1 : (value > 0 ? 1 : 0));
    }

}
