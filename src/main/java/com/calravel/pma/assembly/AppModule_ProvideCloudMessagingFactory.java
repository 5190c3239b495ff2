/*
 * Dagger Factory for CloudMessaging that holds one provider per dependency of
 * AppModule.provideCloudMessaging. It resolves all of them on each get() and forwards them to the
 * module. It stores no instance of its own, so any sharing depends on how the injected providers
 * and this factory are wrapped.
 */
package com.calravel.pma.assembly;

import com.google.firebase.messaging.FirebaseMessaging;
import com.calravel.messaging.CloudMessaging;
import com.calravel.pma.StationService;
import com.calravel.pma.app.data.db.AppDatabase;
import com.calravel.pma.feature.pbs.passport.PbsPassportManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Optional;

import javax.inject.Provider;

public final class AppModule_ProvideCloudMessagingFactory implements Factory<CloudMessaging> {
  private final AppModule module;

  /**
   * Typed as Optional, so Firebase absence arrives as an empty value. The Firebase factory's null
   * check would reject a bare null.
   */
  private final Provider<Optional<FirebaseMessaging>> firebaseMessagingProvider;

  private final Provider<AppDatabase> databaseProvider;

  private final Provider<StationService> stationServiceProvider;

  private final Provider<PbsPassportManager> pbsProvider;

  public AppModule_ProvideCloudMessagingFactory(AppModule module,
      Provider<Optional<FirebaseMessaging>> firebaseMessagingProvider,
      Provider<AppDatabase> databaseProvider, Provider<StationService> stationServiceProvider,
      Provider<PbsPassportManager> pbsProvider) {
    this.module = module;
    this.firebaseMessagingProvider = firebaseMessagingProvider;
    this.databaseProvider = databaseProvider;
    this.stationServiceProvider = stationServiceProvider;
    this.pbsProvider = pbsProvider;
  }

  @Override
  public CloudMessaging get() {
    // Java evaluates the arguments left to right, so the providers are called in the order
    // Firebase, database, station service, passport manager, each once per get().
    return provideCloudMessaging(module, firebaseMessagingProvider.get(), databaseProvider.get(), stationServiceProvider.get(), pbsProvider.get());
  }

  public static AppModule_ProvideCloudMessagingFactory create(AppModule module,
      Provider<Optional<FirebaseMessaging>> firebaseMessagingProvider,
      Provider<AppDatabase> databaseProvider, Provider<StationService> stationServiceProvider,
      Provider<PbsPassportManager> pbsProvider) {
    return new AppModule_ProvideCloudMessagingFactory(module, firebaseMessagingProvider, databaseProvider, stationServiceProvider, pbsProvider);
  }

  public static CloudMessaging provideCloudMessaging(AppModule instance,
      Optional<FirebaseMessaging> firebaseMessaging, AppDatabase database,
      StationService stationService, PbsPassportManager pbs) {
    // The module's result must be non-null or NullPointerException is thrown.
    return Preconditions.checkNotNullFromProvides(instance.provideCloudMessaging(firebaseMessaging, database, stationService, pbs));
  }
}
