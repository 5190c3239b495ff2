/*
 * Dagger Factory for AppUidProvider. It resolves a Context on each get() and delegates to
 * AppModule.provideUidProvider, which wraps the context's Application in AppUidProviderImpl.
 */
package com.calravel.pma.assembly;

import android.content.Context;

import com.calravel.pma.common.uid.AppUidProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideUidProviderFactory implements Factory<AppUidProvider> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvideUidProviderFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppUidProvider get() {
    // The supplied context must resolve to an Application, or the module's cast fails.
    return provideUidProvider(module, contextProvider.get());
  }

  public static AppModule_ProvideUidProviderFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvideUidProviderFactory(module, contextProvider);
  }

  public static AppUidProvider provideUidProvider(AppModule instance, Context context) {
    // A null provider from the module is rejected with NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideUidProvider(context));
  }
}
