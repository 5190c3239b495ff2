/*
 * Formats a color int as "#RRGGBB", masking off the alpha byte: 0xFF336699 gives "#336699".
 */
package com.calravel.commons.visual;

public final class Colors {

    public static String toHex(int  color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }

}
