/*
 * Fills the station's playlist from ICY stream metadata. All wiring happens in the constructor:
 * the producer registers itself as an audio-service callback and adds a player listener, so start
 * and stop do nothing. When playback switches to live on this same station, it subscribes to ICY
 * metadata, and each metadata key/value pair is handed to IcyMetadataHelper.searchSongInfo with
 * the station id. Starting playback clears the station's playlist. Stopping or pausing adds a null
 * song once NpService.THRESHOLD has elapsed.
 */
package com.calravel.pra.nowplaying.service.producers.icy;

import androidx.annotation.Nullable;

import com.calravel.App;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.Station;
import com.calravel.player.icy.IcyMetadata;
import com.calravel.player.icy.IcyReader;
import com.calravel.player.legacy.AudioServiceStatus;
import com.calravel.player.legacy.PlayerListener;
import com.calravel.pra.nowplaying.service.NpService;
import com.calravel.pra.nowplaying.service.producers.NpEventProducer;
import com.calravel.pra.player.service.IAudioService;
import com.calravel.pra.player.service.IcyMetadataHelper;
import com.calravel.utils.PlaylistDatasource;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class IcyMetaDataEventProducer extends NpEventProducer.Default implements IcyReader.OnMetadataListener, IAudioService.Callback {

    private final Station station;
    private final IAudioService audioService;



    public IcyMetaDataEventProducer(Station station) {
        this.station = station;
        audioService = App.getAudioService();
        // Registering as a callback is what delivers onSwitchToLive, which in turn attaches or
        // detaches the metadata listener.
        audioService.addCallback(this);

        audioService.addPlayerListener(new PlayerListener() {
            @Override
            public void onStatusUpdated(AudioServiceStatus serviceStatus, long playbackPosition) {
                if (serviceStatus == AudioServiceStatus.START_PLAYING) {
                    // The playlist is cleared on each START_PLAYING, so entries from an earlier
                    // session are not shown for the new one.
                    PlaylistDatasource.getPlaylist(station.getId()).clear();
                } else if (serviceStatus == AudioServiceStatus.STOPPED || serviceStatus == AudioServiceStatus.PAUSED) {
                    // The delay is NpService.THRESHOLD converted to milliseconds. The returned
                    // Disposable is ignored in onSubscribe, so nothing here cancels the timer.
                    Completable.timer(NpService.THRESHOLD.get().toMillis(), TimeUnit.MILLISECONDS).subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onComplete() {
                            // A null song is the entry that marks nothing playing.
                            // ScheduledEventProducer.broadcast writes the same kind of entry.
                            PlaylistDatasource.addSong(station.getId(), null);
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
                }
            }

            @Override
            public void onBufferingUpdate(int percent) {
            }

            @Override
            public void onError(@Nullable Object exception) {
            }

            @Override
            public void onCompletion() {

            }
        });
    }



    //region ******************************** Start ********************************************
    @Override
    public void start() {
    }
    //endregion
    //region ******************************** Stop *********************************************
    @Override
    public void stop() {
    }
    //endregion


    //region ******************************** Live Player Events *******************************
    @Override
    public void onMetadata(IcyMetadata metadata) {
        // Every entry is searched separately, and the station id tells the helper which playlist
        // any found song belongs to.
        for (Map.Entry<String, String> entry : metadata.data.entrySet()) {
            IcyMetadataHelper.searchSongInfo(
                    entry.getKey(),
                    entry.getValue(),
                    station.getId());
        }
    }


    @Override
    public void onSwitchToLive(Station station) {
        // The parameter shadows the field, so this.station is the station this producer was built
        // for. Switching to any other station removes the listener, which keeps that station's
        // metadata out of this playlist.
        if (this.station.equals(station)) {
            audioService.addIcyMetadataListener(this);
        } else {
            audioService.removeIcyMetadataListener(this);
        }
    }

    @Override
    public void onSwitchToOnDemand(Segment segment) {

    }

    @Override
    public void onPrerollStarted() {

    }
    //endregion

}
