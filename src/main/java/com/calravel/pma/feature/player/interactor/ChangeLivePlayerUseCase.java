/*
 * Lets callers replace and read the live player factory type through the injected gateway. execute
 * only writes, and returns null as the Void result type needs. getCurrentLivePlayer returns what
 * the gateway reports, which is empty when no known factory is installed.
 */
package com.calravel.pma.feature.player.interactor;

import com.calravel.pma.common.arch.UseCase;
import com.calravel.pma.feature.player.entity.LivePlayerFactoryType;
import com.calravel.pma.feature.player.gateway.LivePlayerFactoryTypeGateway;

import java.util.Optional;

import javax.inject.Inject;

public class ChangeLivePlayerUseCase implements UseCase<LivePlayerFactoryType, Void> {

    private final LivePlayerFactoryTypeGateway livePlayerFactoryTypeGateway;

    @Inject
    public ChangeLivePlayerUseCase(LivePlayerFactoryTypeGateway livePlayerFactoryTypeGateway) {
        this.livePlayerFactoryTypeGateway = livePlayerFactoryTypeGateway;
    }

    @Override
    public Void execute(LivePlayerFactoryType livePlayerFactoryType) {
        livePlayerFactoryTypeGateway.set(livePlayerFactoryType);
        return null;
    }

    public Optional<LivePlayerFactoryType> getCurrentLivePlayer() {
        return livePlayerFactoryTypeGateway.getCurrentlyUsed();
    }
}
