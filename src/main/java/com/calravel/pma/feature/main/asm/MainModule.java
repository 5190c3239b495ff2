/*
 * Binds the feature's two repository interfaces to concrete classes in the application-wide Hilt
 * component, so every injection site shares one instance of each.
 */
package com.calravel.pma.feature.main.asm;

import android.content.Context;

import com.calravel.pma.feature.main.data.ConfigurationProvider;
import com.calravel.pma.feature.main.data.SelectedChannelIdMem;
import com.calravel.pma.feature.main.domain.ConfigurationRepo;
import com.calravel.pma.feature.main.domain.SelectedChannelIdRepo;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.qualifiers.ApplicationContext;
import dagger.hilt.components.SingletonComponent;

import javax.inject.Singleton;

@Module
@InstallIn(SingletonComponent.class)
public class MainModule {

    /**
     * One in-memory holder for the whole app, so a selection made on one screen reaches
     * subscribers on all others.
     */
    @Provides
    @Singleton
    static SelectedChannelIdRepo provideSelectedChannelIdRepo() {
        return new SelectedChannelIdMem();
    }

    /**
     * Gets the application context rather than an activity's, so the singleton does not hold on to
     * a short-lived screen.
     */
    @Provides
    @Singleton
    static ConfigurationRepo provideConfigurationRepo(@ApplicationContext Context context) {
        return new ConfigurationProvider(context);
    }
}
