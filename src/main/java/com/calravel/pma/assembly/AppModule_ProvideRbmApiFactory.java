/*
 * Dagger Factory for RbmApi. It needs only the module, because the API is created by RbmApiFactory
 * with no injected inputs.
 */
package com.calravel.pma.assembly;

import com.calravel.rbm.RbmApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideRbmApiFactory implements Factory<RbmApi> {
  private final AppModule module;

  public AppModule_ProvideRbmApiFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public RbmApi get() {
    return provideRbmApi(module);
  }

  public static AppModule_ProvideRbmApiFactory create(AppModule module) {
    return new AppModule_ProvideRbmApiFactory(module);
  }

  public static RbmApi provideRbmApi(AppModule instance) {
    // Each call creates a new API through the module, and a null result throws
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideRbmApi());
  }
}
