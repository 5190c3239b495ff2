/*
 * Fills the six injected fields of App from Dagger providers that are held from construction
 * onward. Either the constructor or create stores the providers. injectMembers then calls get on
 * each one and passes the result to the matching static inject method, which assigns the field
 * directly. Because of this direct assignment, those fields of App cannot be private.
 */
package com.calravel;

import com.calravel.configuration.SettingsProvider;
import com.calravel.messaging.CloudMessaging;
import com.calravel.model.Model;
import com.calravel.pma.StationService;
import com.calravel.pma.common.uid.AppUidProvider;
import com.calravel.pra.app.cache.CacheDatabase;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class App_MembersInjector implements MembersInjector<App> {
  private final Provider<AppUidProvider> appUidProvider;

  private final Provider<Model> mModelProvider;

  private final Provider<CacheDatabase> mCacheDbProvider;

  private final Provider<CloudMessaging> cloudMessagingProvider;

  private final Provider<SettingsProvider> settingsProvider;

  private final Provider<StationService> stationServiceProvider;

  public App_MembersInjector(Provider<AppUidProvider> appUidProvider, Provider<Model> mModelProvider,
      Provider<CacheDatabase> mCacheDbProvider, Provider<CloudMessaging> cloudMessagingProvider,
      Provider<SettingsProvider> settingsProvider,
      Provider<StationService> stationServiceProvider) {
    this.appUidProvider = appUidProvider;
    this.mModelProvider = mModelProvider;
    this.mCacheDbProvider = mCacheDbProvider;
    this.cloudMessagingProvider = cloudMessagingProvider;
    this.settingsProvider = settingsProvider;
    this.stationServiceProvider = stationServiceProvider;
  }

  /**
   * Does the same as the constructor, but returns the injector typed as MembersInjector<App>.
   */
  public static MembersInjector<App> create(Provider<AppUidProvider> appUidProvider,
      Provider<Model> mModelProvider, Provider<CacheDatabase> mCacheDbProvider,
      Provider<CloudMessaging> cloudMessagingProvider,
      Provider<SettingsProvider> settingsProvider,
      Provider<StationService> stationServiceProvider) {
    return new App_MembersInjector(appUidProvider, mModelProvider, mCacheDbProvider, cloudMessagingProvider, settingsProvider, stationServiceProvider);
  }

  /**
   * Resolves the providers in a fixed order, from the app uid provider first to the station
   * service last. Any side effects of building these objects therefore happen in that order on
   * each call.
   */
  @Override
  public void injectMembers(App instance) {
    injectAppUidProvider(instance, appUidProvider.get());
    injectMModel(instance, mModelProvider.get());
    injectMCacheDb(instance, mCacheDbProvider.get());
    injectCloudMessaging(instance, cloudMessagingProvider.get());
    injectSettingsProvider(instance, settingsProvider.get());
    injectStationService(instance, stationServiceProvider.get());
  }

  /**
   * Each static setter can be called on its own to set one field without resolving the other
   * providers. There is no null check, so a null argument is stored as it is.
   */
  public static void injectAppUidProvider(App instance, AppUidProvider appUidProvider) {
    instance.appUidProvider = appUidProvider;
  }

  public static void injectMModel(App instance, Model mModel) {
    instance.mModel = mModel;
  }

  public static void injectMCacheDb(App instance, CacheDatabase mCacheDb) {
    instance.mCacheDb = mCacheDb;
  }

  public static void injectCloudMessaging(App instance, CloudMessaging cloudMessaging) {
    instance.cloudMessaging = cloudMessaging;
  }

  public static void injectSettingsProvider(App instance, SettingsProvider settingsProvider) {
    instance.settingsProvider = settingsProvider;
  }

  public static void injectStationService(App instance, StationService stationService) {
    instance.stationService = stationService;
  }
}
