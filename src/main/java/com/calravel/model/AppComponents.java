/*
 * Deprecated accessor interface exposing the app-wide player, model, metrics, now-playing service
 * and a deprecated station cache service.
 */
package com.calravel.model;

import com.calravel.pma.feature.nowplaying.model.NowPlayingService;
import com.calravel.pra.player.Player;
import com.calravel.service.StationsCacheService;

@Deprecated
public interface AppComponents {
    @Deprecated
    StationsCacheService stationCacheService();

    Player player();
    Model model();
    MetricsModel metrics();
    NowPlayingService nowPlaying();
}
