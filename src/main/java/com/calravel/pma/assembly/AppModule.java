/*
 * Hilt module installed in the singleton component that builds the app's shared services. RbmApi
 * and SettingsProvider feed RegistrationModelImpl. Its credentials feed RbmWebApi, which with the
 * settings feeds StationService. The cache database yields a CacheRecordDao, and Model combines
 * these services. CloudMessaging combines the optional Firebase instance, the app database,
 * StationService and the passport manager. Every binding except the Optional<FirebaseMessaging> is
 * scoped @Singleton, so one instance is shared per application.
 */
package com.calravel.pma.assembly;

import android.app.Application;
import android.content.Context;

import androidx.room.Room;

import com.google.firebase.messaging.FirebaseMessaging;
import com.calravel.configuration.SettingsProvider;
import com.calravel.messaging.CloudMessaging;
import com.calravel.messaging.GoogleServices;
import com.calravel.model.Model;
import com.calravel.model.impl.ModelImpl;
import com.calravel.pma.StationService;
import com.calravel.pma.app.data.db.AppDatabase;
import com.calravel.pma.common.uid.AppUidProvider;
import com.calravel.pma.common.uid.AppUidProviderImpl;
import com.calravel.pma.feature.pbs.passport.PbsPassportManager;
import com.calravel.pra.app.cache.CacheDatabase;
import com.calravel.pra.app.cache.CacheRecordDao;
import com.calravel.pra.registration.app.RegistrationModelImpl;
import com.calravel.rbm.RbmApi;
import com.calravel.rbm.api.RbmWebApi;
import com.calravel.rbm.impl.RbmApiFactory;

import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.qualifiers.ApplicationContext;
import dagger.hilt.components.SingletonComponent;

import java.util.Optional;

import java.io.File;

import javax.inject.Singleton;

@dagger.Module
@InstallIn(SingletonComponent.class)
public class AppModule {

    @Provides
    @Singleton
    AppUidProvider provideUidProvider(@ApplicationContext Context context) {
        // The cast relies on the application-qualified context resolving to the Application
        // object; any other Context type would throw ClassCastException here.
        return new AppUidProviderImpl((Application) context.getApplicationContext());
    }

    @Provides
    @Singleton
    SettingsProvider provideSettingsProvider(@ApplicationContext Context context) {
        return new SettingsProvider(context);
    }

    @Provides
    @Singleton
    RbmApi provideRbmApi() {
        return new RbmApiFactory().create();
    }

    @Provides
    @Singleton
    RegistrationModelImpl provideRegistrationModelImpl(RbmApi api, SettingsProvider settings) {
        return new RegistrationModelImpl(api, settings);
    }

    @Provides
    @Singleton
    RbmWebApi provideRbmWebApi(@ApplicationContext Context ctx, RegistrationModelImpl registrationModel) {
        // The lambda calls getCreds() each time it is invoked, so the web API sees current
        // registration state rather than credentials captured at construction; an empty Optional
        // is handed on as null.
        return RbmWebApi.create(ctx, () -> registrationModel.getCreds().orElse(null));
    }

    @Provides
    @Singleton
    StationService provideStationService(RbmWebApi api, SettingsProvider settings) {
        return new StationService(api, settings);
    }

    @Provides
    @Singleton
    CacheRecordDao provideCacheRecordDao(CacheDatabase db) {
        // The DAO is taken from the singleton CacheDatabase, so every consumer of it works against
        // the same Room instance.
        return db.keyValueDao();
    }

    @Provides
    @Singleton
    Model provideModel(@ApplicationContext Context ctx,
                       StationService stationService,
                       RbmWebApi rbmWebApi,
                       RbmApi rbmApi,
                       RegistrationModelImpl registrationModel,
                       CacheRecordDao cacheRecordDao,
                       PbsPassportManager pbsPassportManager) {
        return new ModelImpl(ctx, stationService, rbmWebApi, rbmApi, registrationModel, cacheRecordDao, pbsPassportManager);
    }

    @Provides
    @Singleton
    AppDatabase provideAppDatabase(@ApplicationContext Context ctx) {
        // allowMainThreadQueries() turns off Room's check that would otherwise throw when a query
        // runs on the main thread.
        return Room.databaseBuilder(ctx, AppDatabase.class,
                "app-database").allowMainThreadQueries().build();
    }

    @Provides
    @Singleton
    CacheDatabase provideCacheDatabase(@ApplicationContext Context ctx) {
        // Unlike app-database, this file lives under the app cache directory, which Android may
        // clear, so its contents can disappear between runs.
        return Room.databaseBuilder(ctx, CacheDatabase.class,
                getCacheFilePath(ctx, "cache.db")).allowMainThreadQueries().build();
    }

    @Provides
    Optional<FirebaseMessaging> provideFirebaseMessaging(@ApplicationContext Context ctx) {
        if (GoogleServices.isKeysAvailable(ctx)) {
            return Optional.of(FirebaseMessaging.getInstance());
        } else {
            return Optional.empty();
        }
    }

    @Provides
    @Singleton
    CloudMessaging provideCloudMessaging(Optional<FirebaseMessaging> firebaseMessaging,
                                         AppDatabase database, StationService stationService, PbsPassportManager pbs) {
        // An absent Firebase instance reaches CloudMessaging as null, so CloudMessaging must cope
        // with a null first argument.
        return new CloudMessaging(firebaseMessaging.orElse(null), database, stationService, pbs);

    }

    private static String getCacheFilePath(Context app, String cacheDbName) {
        // Joins the cache directory and the name, e.g. cacheDir "/x/cache" with "cache.db" gives
        // "/x/cache/cache.db", which Room then opens as an absolute path.
        return new File(app.getCacheDir(), cacheDbName).getAbsolutePath();
    }
}
