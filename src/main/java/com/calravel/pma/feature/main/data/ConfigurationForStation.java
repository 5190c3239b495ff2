/*
 * Uses the same color mapping as ConfigurationDefault but hands the inherited resource reader a
 * fixed station id instead of null.
 */
package com.calravel.pma.feature.main.data;

import android.content.Context;

import androidx.annotation.Nullable;

class ConfigurationForStation extends ConfigurationDefault {
    private final int stationId;

    public ConfigurationForStation(Context context, int stationId) {
        super(context);
        this.stationId = stationId;
    }

    @Override
    public @Nullable Integer getStationId() {
        return stationId;
    }
}
