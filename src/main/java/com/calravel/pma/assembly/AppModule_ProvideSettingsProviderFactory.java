/*
 * Dagger Factory for SettingsProvider. On each get() it resolves a Context and delegates to
 * AppModule.provideSettingsProvider, which builds a new SettingsProvider from that context.
 */
package com.calravel.pma.assembly;

import android.content.Context;

import com.calravel.configuration.SettingsProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideSettingsProviderFactory implements Factory<SettingsProvider> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideSettingsProviderFactory(AppModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SettingsProvider get() {
    // Without caching here, repeated calls would construct separate SettingsProvider objects.
    return provideSettingsProvider(module, contextProvider.get());
  }

  public static AppModule_ProvideSettingsProviderFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvideSettingsProviderFactory(module, contextProvider);
  }

  public static SettingsProvider provideSettingsProvider(AppModule instance, Context context) {
    // Rejects a null result with NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideSettingsProvider(context));
  }
}
