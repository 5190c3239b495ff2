/*
 * Dagger Factory for the app Model that holds a provider for each of the seven dependencies
 * AppModule.provideModel takes. On get() it resolves context, station service, web API, plain API,
 * registration model, cache DAO and passport manager, then hands them to the module. The static
 * provideModel lets callers that already hold the instances skip the providers. In both paths a
 * null result from the module is rejected.
 */
package com.calravel.pma.assembly;

import android.content.Context;

import com.calravel.model.Model;
import com.calravel.pma.StationService;
import com.calravel.pma.feature.pbs.passport.PbsPassportManager;
import com.calravel.pra.app.cache.CacheRecordDao;
import com.calravel.pra.registration.app.RegistrationModelImpl;
import com.calravel.rbm.RbmApi;
import com.calravel.rbm.api.RbmWebApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideModelFactory implements Factory<Model> {
  private final AppModule module;

  /**
   * Expected to supply the application context that the module's parameter is qualified with.
   */
  private final Provider<Context> contextProvider;

  private final Provider<StationService> stationServiceProvider;

  private final Provider<RbmWebApi> rbmWebApiProvider;

  private final Provider<RbmApi> rbmApiProvider;

  private final Provider<RegistrationModelImpl> registrationModelProvider;

  private final Provider<CacheRecordDao> cacheRecordDaoProvider;

  private final Provider<PbsPassportManager> pbsPassportManagerProvider;

  public AppModule_ProvideModelFactory(AppModule module, Provider<Context> contextProvider,
      Provider<StationService> stationServiceProvider,
      Provider<RbmWebApi> rbmWebApiProvider, Provider<RbmApi> rbmApiProvider,
      Provider<RegistrationModelImpl> registrationModelProvider,
      Provider<CacheRecordDao> cacheRecordDaoProvider,
      Provider<PbsPassportManager> pbsPassportManagerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.stationServiceProvider = stationServiceProvider;
    this.rbmWebApiProvider = rbmWebApiProvider;
    this.rbmApiProvider = rbmApiProvider;
    this.registrationModelProvider = registrationModelProvider;
    this.cacheRecordDaoProvider = cacheRecordDaoProvider;
    this.pbsPassportManagerProvider = pbsPassportManagerProvider;
  }

  @Override
  public Model get() {
    // Each provider is called exactly once per get(), left to right in parameter order. Resolving
    // StationService or RbmWebApi can in turn resolve the registration model before its own
    // provider is reached.
    return provideModel(module, contextProvider.get(), stationServiceProvider.get(), rbmWebApiProvider.get(), rbmApiProvider.get(), registrationModelProvider.get(), cacheRecordDaoProvider.get(), pbsPassportManagerProvider.get());
  }

  public static AppModule_ProvideModelFactory create(AppModule module,
      Provider<Context> contextProvider, Provider<StationService> stationServiceProvider,
      Provider<RbmWebApi> rbmWebApiProvider, Provider<RbmApi> rbmApiProvider,
      Provider<RegistrationModelImpl> registrationModelProvider,
      Provider<CacheRecordDao> cacheRecordDaoProvider,
      Provider<PbsPassportManager> pbsPassportManagerProvider) {
    // Plain constructor call; only the constructor stores the providers.
    return new AppModule_ProvideModelFactory(module, contextProvider, stationServiceProvider, rbmWebApiProvider, rbmApiProvider, registrationModelProvider, cacheRecordDaoProvider, pbsPassportManagerProvider);
  }

  public static Model provideModel(AppModule instance, Context ctx,
      StationService stationService, RbmWebApi rbmWebApi, RbmApi rbmApi,
      RegistrationModelImpl registrationModel, CacheRecordDao cacheRecordDao,
      PbsPassportManager pbsPassportManager) {
    // Arguments are passed positionally, so they must match the module method's parameter order
    // exactly.
    return Preconditions.checkNotNullFromProvides(instance.provideModel(ctx, stationService, rbmWebApi, rbmApi, registrationModel, cacheRecordDao, pbsPassportManager));
  }
}
