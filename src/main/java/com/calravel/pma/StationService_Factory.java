/*
 * Dagger factory that builds a StationService from providers of RbmWebApi and SettingsProvider.
 * The static create and newInstance methods let generated components build the factory or the
 * service without a provider.
 */
package com.calravel.pma;

import com.calravel.configuration.SettingsProvider;
import com.calravel.rbm.api.RbmWebApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StationService_Factory implements Factory<StationService> {
  private final Provider<RbmWebApi> rbmWebApiProvider;

  private final Provider<SettingsProvider> settingsProvider;

  public StationService_Factory(Provider<RbmWebApi> rbmWebApiProvider,
      Provider<SettingsProvider> settingsProvider) {
    this.rbmWebApiProvider = rbmWebApiProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public StationService get() {
    // Pulls a value from each provider on every call and creates a new StationService each time.
    return newInstance(rbmWebApiProvider.get(), settingsProvider.get());
  }

  public static StationService_Factory create(Provider<RbmWebApi> rbmWebApiProvider,
      Provider<SettingsProvider> settingsProvider) {
    return new StationService_Factory(rbmWebApiProvider, settingsProvider);
  }

  public static StationService newInstance(RbmWebApi rbmWebApi, SettingsProvider settings) {
    return new StationService(rbmWebApi, settings);
  }
}
