package com.calravel.pma.common.resource;

import android.content.Context;

import androidx.annotation.Nullable;

/**
 * Subclass of {@link ResourceReaderOverrideName} that allows to use station-specific assets.
 *
 * To use this class, override {@link #getStationId()} method to provide the ID of the desired station.
 */
public abstract class ResourceReaderForStation extends ResourceReaderOverrideName {
    public ResourceReaderForStation(Context ctx) {
        super(ctx);
    }


    /**
     * @inheritDoc
     */
    @Override
    protected Object overrideResource(int resId) {
        // With no station id no override is attempted, so the base resource is used.
        return getStationId() != null ? super.overrideResource(resId) : null;
    }

    /**
     * @inheritDoc
     */
    @Override
    protected String overrideResName(String resName) {
        // For example, "logo" with station 42 becomes "logo_for_station_42".
        return resName + "_for_station_" + getStationId();
    }

    /**
     * Provide ID of station to fetch assets for.
     * If no ID is defined, do not override assets for any station -- return <code>null</code> from this method.
     */
    @Nullable
    protected abstract Integer getStationId();
}
