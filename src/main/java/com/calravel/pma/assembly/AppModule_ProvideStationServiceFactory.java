/*
 * Dagger Factory for StationService. On each get() it resolves RbmWebApi and SettingsProvider and
 * passes them to AppModule.provideStationService. StationService then reaches the
 * credentials-aware web API that sits downstream of the registration model.
 */
package com.calravel.pma.assembly;

import com.calravel.configuration.SettingsProvider;
import com.calravel.pma.StationService;
import com.calravel.rbm.api.RbmWebApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideStationServiceFactory implements Factory<StationService> {
  private final AppModule module;

  private final Provider<RbmWebApi> rbmWebApiProvider;

  private final Provider<SettingsProvider> settingsProvider;

  public AppModule_ProvideStationServiceFactory(AppModule module,
      Provider<RbmWebApi> rbmWebApiProvider, Provider<SettingsProvider> settingsProvider) {
    this.module = module;
    this.rbmWebApiProvider = rbmWebApiProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public StationService get() {
    // The web API is resolved first, which can itself pull in the registration model and settings
    // before the settings provider here is called.
    return provideStationService(module, rbmWebApiProvider.get(), settingsProvider.get());
  }

  public static AppModule_ProvideStationServiceFactory create(AppModule module,
      Provider<RbmWebApi> rbmWebApiProvider, Provider<SettingsProvider> settingsProvider) {
    return new AppModule_ProvideStationServiceFactory(module, rbmWebApiProvider, settingsProvider);
  }

  public static StationService provideStationService(AppModule instance, RbmWebApi api,
      SettingsProvider settings) {
    // Throws NullPointerException if the module yields null.
    return Preconditions.checkNotNullFromProvides(instance.provideStationService(api, settings));
  }
}
