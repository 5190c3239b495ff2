/*
 * Dagger Factory that exposes AppModule.provideCacheRecordDao. It asks its CacheDatabase provider
 * for a database on each get() and returns that database's DAO.
 */
package com.calravel.pma.assembly;

import com.calravel.pra.app.cache.CacheDatabase;
import com.calravel.pra.app.cache.CacheRecordDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideCacheRecordDaoFactory implements Factory<CacheRecordDao> {
  private final AppModule module;

  private final Provider<CacheDatabase> cacheDatabaseProvider;

  public AppModule_ProvideCacheRecordDaoFactory(AppModule module,
      Provider<CacheDatabase> cacheDatabaseProvider) {
    this.module = module;
    this.cacheDatabaseProvider = cacheDatabaseProvider;
  }

  @Override
  public CacheRecordDao get() {
    // The database provider is called first, so asking for the DAO may be what triggers creation
    // of the cache database.
    return provideCacheRecordDao(module, cacheDatabaseProvider.get());
  }

  public static AppModule_ProvideCacheRecordDaoFactory create(AppModule module,
      Provider<CacheDatabase> cacheDatabaseProvider) {
    return new AppModule_ProvideCacheRecordDaoFactory(module, cacheDatabaseProvider);
  }

  public static CacheRecordDao provideCacheRecordDao(AppModule instance, CacheDatabase db) {
    // A null DAO from the module is rejected with NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideCacheRecordDao(db));
  }
}
