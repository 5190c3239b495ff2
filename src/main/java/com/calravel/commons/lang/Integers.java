/*
 * Compares two ints, returning -1, 0 or 1 by their order.
 */
package com.calravel.commons.lang;

public class Integers {

    public static int compare(int lhs, int rhs) {
        return lhs < rhs ? -1 : lhs == rhs ? 0 : 1;
    }

}
