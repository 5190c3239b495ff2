/*
 * Implements ConfigurationRepo by creating a new configuration object on every call, wrapping the
 * context given at construction. Nothing is cached, so a caller that maps every channel update
 * allocates one object per update.
 */
package com.calravel.pma.feature.main.data;

import android.content.Context;

import androidx.annotation.NonNull;

import com.calravel.pma.feature.main.domain.Configuration;
import com.calravel.pma.feature.main.domain.ConfigurationRepo;

public class ConfigurationProvider implements ConfigurationRepo {

    private final Context context;

    public ConfigurationProvider(Context context) {
        this.context = context;
    }

    @Override
    public @NonNull Configuration getConfiguration() {
        return new ConfigurationDefault(context);
    }


    @Override
    public @NonNull Configuration getConfigurationForStation(int stationId) {
        return new ConfigurationForStation(context, stationId);
    }
}
