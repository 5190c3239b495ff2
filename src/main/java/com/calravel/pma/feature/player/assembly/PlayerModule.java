/*
 * Tells Hilt to supply LivePlayerFactoryTypeStorage wherever LivePlayerFactoryTypeGateway is
 * injected, as one instance for the whole application component.
 */
package com.calravel.pma.feature.player.assembly;

import com.calravel.pma.feature.player.data.LivePlayerFactoryTypeStorage;
import com.calravel.pma.feature.player.gateway.LivePlayerFactoryTypeGateway;

import dagger.Binds;
import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

import javax.inject.Singleton;

@Module
@InstallIn(SingletonComponent.class)
public interface PlayerModule {
    @Binds
    @Singleton
    LivePlayerFactoryTypeGateway bindPlayerTypeGateway(LivePlayerFactoryTypeStorage liveStreamerPlayerTypeStorage);
}
