/*
 * Wraps a single Station in a final public field for passing around.
 */
package com.calravel.adapters.stationlayout;

import com.calravel.rbm.data.Station;

public class HolderContext {
    public final Station station;

    public HolderContext(Station station) {
        this.station = station;
    }
}
