/*
 * Reads and replaces the live player factory type; a read may find none in use.
 */
package com.calravel.pma.feature.player.gateway;

import com.calravel.pma.feature.player.entity.LivePlayerFactoryType;

import java.util.Optional;

public interface LivePlayerFactoryTypeGateway {
    Optional<LivePlayerFactoryType> getCurrentlyUsed();

    void set(LivePlayerFactoryType livePlayerFactoryType);
}
