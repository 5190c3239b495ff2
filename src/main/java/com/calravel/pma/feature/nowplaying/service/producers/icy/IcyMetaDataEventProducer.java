/*
 * Feeds now-playing data for one station from the app-wide audio service rather than from a
 * schedule. The constructor registers the object for player state callbacks and for ICY metadata,
 * so it works at once and its start/stop stay no-ops. Metadata entries go to IcyMetadataHelper
 * together with the station id. Player state changes either clear a stale playlist when playback
 * resumes, or push a null song after NpService.THRESHOLD once playback ends or is ready but not
 * set to play.
 */
package com.calravel.pma.feature.nowplaying.service.producers.icy;

import com.calravel.App;
import com.calravel.commons.func.Tuple2;
import com.calravel.player.SbtPlayer;
import com.calravel.player.stream.icy.IcyMetadata;
import com.calravel.player.stream.icy.IcyReader;
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource;
import com.calravel.pma.feature.nowplaying.service.NpService;
import com.calravel.pma.feature.nowplaying.service.producers.NpEventProducer;
import com.calravel.pra.player.IcyMetadataHelper;
import com.calravel.pra.player.Player;
import com.calravel.rbm.data.Station;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.threeten.bp.Instant;

public class IcyMetaDataEventProducer implements NpEventProducer,
                                                 IcyReader.OnMetadataListener,
                                                 Player.Callback {

    private final Station station;
    private final Player audioService;

    public IcyMetaDataEventProducer(Station station) {
        this.station = station;
        audioService = App.getAudioService();
        audioService.addCallback(this);
        audioService.addIcyMetadataListener(this);
    }

    @Override
    public void onMetadata(IcyMetadata metadata) {
        // Each key/value pair is searched separately and tagged with this station's id; an empty
        // map does nothing.
        for (Map.Entry<String, String> entry : metadata.data.entrySet()) {
            IcyMetadataHelper.searchSongInfo(entry.getKey(), entry.getValue(), station.getId());
        }
    }

    @Override
    public void onPlayerStateChanged(SbtPlayer.PlaybackState state, boolean playWhenReady) {
        final int stationId = station.getId();
        final long thresholdMillis = NpService.THRESHOLD.get().toMillis();
        // On resuming playback, if the playlist's last update is older than the threshold its
        // songs are cleared so stale entries are not shown. If no update is recorded, nothing
        // happens.
        if (state == SbtPlayer.PlaybackState.READY && playWhenReady) {
            PlaylistDatasource.getPlaylistLastUpdate(stationId)
                    .map(Tuple2::get1)
                    .filter(it -> it.plusMillis(thresholdMillis).isBefore(Instant.now()))
                    .ifPresent(it -> PlaylistDatasource.getPlaylist(stationId).clear());
        } else if (state == SbtPlayer.PlaybackState.ENDED || state == SbtPlayer.PlaybackState.READY) {
            // Reached on ENDED, or on READY without playWhenReady. After one threshold delay a
            // null song is added to mark that nothing is playing. Timer errors are ignored.
            Completable.timer(thresholdMillis, TimeUnit.MILLISECONDS)
                    .subscribe(new CompletableObserver() {
                        @Override public void onSubscribe(Disposable d) {
                        }

                        @Override public void onComplete() {
                            PlaylistDatasource.addSong(stationId, null);
                        }

                        @Override public void onError(Throwable e) {
                        }
                    });
        }
    }

    @Override
    public void onSwitchToLive(Station station) {
        // Switching live to this same station re-registers the metadata listener. Any other
        // station stops this object from receiving metadata.
        if (this.station.equals(station)) {
            audioService.removeIcyMetadataListener(this);
            audioService.addIcyMetadataListener(this);
        } else {
            audioService.removeIcyMetadataListener(this);
        }
    }
}
