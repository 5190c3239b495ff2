/*
 * Translates between LivePlayerFactoryType values and the player factory functions in
 * SbtPlayer.GLOBAL_CONFIG. It reads and writes that global field and keeps no state of its own. A
 * two-way map built once lets set look up a factory by type and getCurrentlyUsed look up a type by
 * the installed factory.
 */
package com.calravel.pma.feature.player.data;

import android.content.Context;

import com.google.common.collect.BiMap;
import com.google.common.collect.EnumHashBiMap;
import com.calravel.commons.func.Function;
import com.calravel.player.ConfigGlobal;
import com.calravel.player.SbtPlayer;
import com.calravel.pma.feature.player.entity.LivePlayerFactoryType;
import com.calravel.pma.feature.player.gateway.LivePlayerFactoryTypeGateway;

import java.util.Optional;

import javax.annotation.Nullable;
import javax.inject.Inject;

public class LivePlayerFactoryTypeStorage implements LivePlayerFactoryTypeGateway {

    /**
     * Guava's BiMap rejects a value already mapped to another key, so the three ConfigGlobal
     * factories must be distinct objects.
     */
    private static final BiMap<LivePlayerFactoryType, Function<Context, SbtPlayer>> MAPPING = createMapping();

    @Inject
    LivePlayerFactoryTypeStorage() {
    }

    @Override
    public Optional<LivePlayerFactoryType> getCurrentlyUsed() {
        // Empty when the global factory is null or is not one of the mapped instances.
        return Optional.ofNullable(getPlayerType(SbtPlayer.GLOBAL_CONFIG.sbtPlayerFactoryForLive));
    }

    @Override
    public void set(LivePlayerFactoryType livePlayerFactoryType) {
        // A type missing from the mapping stores null as the live factory.
        SbtPlayer.GLOBAL_CONFIG.sbtPlayerFactoryForLive = getFactory(livePlayerFactoryType);
    }

    private static EnumHashBiMap<LivePlayerFactoryType, Function<Context, SbtPlayer>> createMapping() {
        EnumHashBiMap<LivePlayerFactoryType, Function<Context, SbtPlayer>> mapping = EnumHashBiMap.create(LivePlayerFactoryType.class);
        mapping.put(LivePlayerFactoryType.EXO, ConfigGlobal.EXO_PLAYER_FACTORY);
        mapping.put(LivePlayerFactoryType.SBT, ConfigGlobal.SBT_PLAYER_FACTORY);
        mapping.put(LivePlayerFactoryType.SBT_TWEAKED, ConfigGlobal.SBT_PLAYER_TWEAKED_FACTORY);
        return mapping;
    }

    @Nullable
    private static Function<Context, SbtPlayer> getFactory(LivePlayerFactoryType livePlayerFactoryType) {
        return MAPPING.get(livePlayerFactoryType);
    }

    @Nullable
    private static LivePlayerFactoryType getPlayerType(Function<?, ?> factory) {
        return MAPPING.inverse().get(factory);
    }
}
