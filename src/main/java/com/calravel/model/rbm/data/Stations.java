package com.calravel.model.rbm.data;

import com.solvevia.lang.LangUtils;

public final class Stations {

    public static boolean hasSchedule(Station station) {
        return !station.getScheduleLiveSource().equalsIgnoreCase("None");
    }

    public static boolean hasStream(Station station) {
        return LangUtils.isNotEmpty(station.getStreams());
    }

}
