/*
 * Source of Configuration objects: a default one, or one for a given station id.
 */
package com.calravel.pma.feature.main.domain;

import androidx.annotation.NonNull;

public interface ConfigurationRepo {
    @NonNull Configuration getConfiguration();
    @NonNull Configuration getConfigurationForStation(int stationId);
}
