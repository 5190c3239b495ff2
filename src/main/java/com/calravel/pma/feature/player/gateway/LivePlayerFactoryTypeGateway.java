package com.calravel.pma.feature.player.gateway;

import com.calravel.pma.feature.player.entity.LivePlayerFactoryType;

import j$.util.Optional;

public interface LivePlayerFactoryTypeGateway {
    Optional<LivePlayerFactoryType> getCurrentlyUsed();

    void set(LivePlayerFactoryType livePlayerFactoryType);
}
