/*
 * Dagger factory that builds a ConfigurationRepo by taking a Context from its provider and passing
 * it to MainModule.provideConfigurationRepo. The static create and provideConfigurationRepo
 * methods let the component wire it without another instance, and get resolves the context each
 * time it is called.
 */
package com.calravel.pma.feature.main.asm;

import android.content.Context;

import com.calravel.pma.feature.main.domain.ConfigurationRepo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MainModule_ProvideConfigurationRepoFactory implements Factory<ConfigurationRepo> {
  private final Provider<Context> contextProvider;

  public MainModule_ProvideConfigurationRepoFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ConfigurationRepo get() {
    return provideConfigurationRepo(contextProvider.get());
  }

  public static MainModule_ProvideConfigurationRepoFactory create(
      Provider<Context> contextProvider) {
    return new MainModule_ProvideConfigurationRepoFactory(contextProvider);
  }

  public static ConfigurationRepo provideConfigurationRepo(Context context) {
    // A null result from the module method throws here instead of being handed to callers.
    return Preconditions.checkNotNullFromProvides(MainModule.provideConfigurationRepo(context));
  }
}
