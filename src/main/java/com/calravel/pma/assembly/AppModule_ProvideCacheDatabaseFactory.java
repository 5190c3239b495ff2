/*
 * Dagger Factory that turns AppModule.provideCacheDatabase into a Provider, resolving the Context
 * lazily on each get(). get() itself caches nothing, so every call builds a new Room database.
 */
package com.calravel.pma.assembly;

import android.content.Context;

import com.calravel.pra.app.cache.CacheDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideCacheDatabaseFactory implements Factory<CacheDatabase> {
  private final AppModule module;

  private final Provider<Context> ctxProvider;

  public AppModule_ProvideCacheDatabaseFactory(AppModule module, Provider<Context> ctxProvider) {
    this.module = module;
    this.ctxProvider = ctxProvider;
  }

  @Override
  public CacheDatabase get() {
    return provideCacheDatabase(module, ctxProvider.get());
  }

  public static AppModule_ProvideCacheDatabaseFactory create(AppModule module,
      Provider<Context> ctxProvider) {
    return new AppModule_ProvideCacheDatabaseFactory(module, ctxProvider);
  }

  public static CacheDatabase provideCacheDatabase(AppModule instance, Context ctx) {
    // Throws NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideCacheDatabase(ctx));
  }
}
