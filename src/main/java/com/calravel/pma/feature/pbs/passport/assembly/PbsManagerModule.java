/*
 * Supplies, through Hilt's singleton component, one shared MVault built from the station id, API
 * key and API secret held in string resources, and binds PbsPassportManager to
 * PbsPassportManagerImpl. The nested Bindings interface holds the abstract @Binds method and is
 * pulled in through includes, which lets the outer class keep only static @Provides methods.
 */
package com.calravel.pma.feature.pbs.passport.assembly;

import android.content.Context;

import com.calravel.R;
import com.calravel.pma.feature.pbs.passport.PbsPassportManager;
import com.calravel.pma.feature.pbs.passport.PbsPassportManagerImpl;
import com.calravel.pma.feature.pbs.passport.data.MVault;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.qualifiers.ApplicationContext;
import dagger.hilt.components.SingletonComponent;

import javax.inject.Singleton;

@Module(includes = PbsManagerModule.Bindings.class)
@InstallIn(SingletonComponent.class)
public abstract class PbsManagerModule {

    /**
     * The application context reads the three resource strings, which are passed in constructor
     * order: station id, key, secret.
     */
    @Provides @Singleton static MVault mVault(@ApplicationContext final Context ctx) {
        return new MVault(
                ctx.getString(R.string.pbs__mvault_station_id),
                ctx.getString(R.string.pbs__mvault_api_key),
                ctx.getString(R.string.pbs__mvault_api_secret)
        );
    }

    @Module
    @InstallIn(SingletonComponent.class)
    interface Bindings {
        @Binds @Singleton PbsPassportManager pbsPassportManager(PbsPassportManagerImpl impl);
    }
}
