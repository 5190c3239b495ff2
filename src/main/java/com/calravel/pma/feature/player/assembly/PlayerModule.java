package com.calravel.pma.feature.player.assembly;

import com.calravel.pma.feature.player.data.LivePlayerFactoryTypeStorage;
import com.calravel.pma.feature.player.gateway.LivePlayerFactoryTypeGateway;

import dagger.Binds;
import dagger.Module;

import javax.inject.Singleton;

@Module
public interface PlayerModule {
    @Binds
    @Singleton
    LivePlayerFactoryTypeGateway bindPlayerTypeGateway(LivePlayerFactoryTypeStorage liveStreamerPlayerTypeStorage);
}
