/*
 * Tells whether a station has a schedule (a live source other than None, in any case) or at least
 * one stream.
 */
package com.calravel.rbm.data;

import com.calravel.commons.lang.LangUtils;

public final class Stations {

    public static boolean hasSchedule(Station station) {
        return !station.getScheduleLiveSource().equalsIgnoreCase("None");
    }

    public static boolean hasStream(Station station) {
        return LangUtils.isNotEmpty(station.getStreams());
    }

}
