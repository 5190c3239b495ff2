/*
 * Dagger Factory for RegistrationModelImpl. On each get() it resolves RbmApi and SettingsProvider
 * and forwards them to AppModule.provideRegistrationModelImpl. This factory sits upstream of
 * RbmWebApi, StationService and Model, which all take the registration model.
 */
package com.calravel.pma.assembly;

import com.calravel.configuration.SettingsProvider;
import com.calravel.pra.registration.app.RegistrationModelImpl;
import com.calravel.rbm.RbmApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideRegistrationModelImplFactory implements Factory<RegistrationModelImpl> {
  private final AppModule module;

  private final Provider<RbmApi> rbmApiProvider;

  /**
   * Named settingsProvider but holds a Provider of SettingsProvider; calling get() on it yields
   * the settings object itself.
   */
  private final Provider<SettingsProvider> settingsProvider;

  public AppModule_ProvideRegistrationModelImplFactory(AppModule module,
      Provider<RbmApi> rbmApiProvider, Provider<SettingsProvider> settingsProvider) {
    this.module = module;
    this.rbmApiProvider = rbmApiProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public RegistrationModelImpl get() {
    // RbmApi is resolved before the settings, matching the module method's parameter order.
    return provideRegistrationModelImpl(module, rbmApiProvider.get(), settingsProvider.get());
  }

  public static AppModule_ProvideRegistrationModelImplFactory create(AppModule module,
      Provider<RbmApi> rbmApiProvider, Provider<SettingsProvider> settingsProvider) {
    return new AppModule_ProvideRegistrationModelImplFactory(module, rbmApiProvider, settingsProvider);
  }

  public static RegistrationModelImpl provideRegistrationModelImpl(AppModule instance,
      RbmApi api, SettingsProvider settings) {
    // The module must return a non-null instance or NullPointerException is thrown.
    return Preconditions.checkNotNullFromProvides(instance.provideRegistrationModelImpl(api, settings));
  }
}
