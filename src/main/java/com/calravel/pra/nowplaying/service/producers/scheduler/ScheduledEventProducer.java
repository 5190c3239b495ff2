/*
 * Drives now-playing updates by scheduling loads and songs on an EventScheduler. start replaces
 * any existing scheduler, routes ReloadEvents on the io scheduler to load and SongEvents on the
 * main thread to broadcast, and then schedules an immediate reload. A load schedules every song it
 * gets. After the last song it schedules a no-song event and the next reload. An error or an empty
 * result instead schedules an empty song now and a reload after a delay that depends on the
 * format. broadcast writes each song, or a null no-song entry, into PlaylistDatasource.
 */
package com.calravel.pra.nowplaying.service.producers.scheduler;

import android.util.Log;

import com.solvevia.func.Tuple;
import com.calravel.model.rbm.data.Station;
import com.calravel.pra.common.DateTimeInterval;
import com.calravel.pra.common.EventScheduler;
import com.calravel.pra.nowplaying.service.NpService;
import com.calravel.pra.nowplaying.service.SongInfo;
import com.calravel.pra.nowplaying.service.events.ReloadEvent;
import com.calravel.pra.nowplaying.service.events.SongEvent;
import com.calravel.pra.nowplaying.service.producers.NpEventProducer;
import com.calravel.utils.PlaylistDatasource;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.temporal.TemporalAmount;

public class ScheduledEventProducer implements NpEventProducer {

    private static final Duration SNAPSHOT_RELOAD_DELAY = Duration.ofSeconds(15);
    private static final Duration DAILY_RELOAD_DELAY = Duration.ofMinutes(5);
    private static final String TAG = ScheduledEventProducer.class.getSimpleName();

    private final Station station;
    private final DataLoader dataLoader;
    private EventScheduler scheduler;

    public ScheduledEventProducer(Station station) {
        this.station = station;
        this.dataLoader = new DataLoader(station);
    }



    //region ******************************** Start *********************************************
    @Override
    public void start() {
        // Disposing the old scheduler first means a second start does not leave earlier listeners
        // or pending events active.
        if (scheduler != null) scheduler.disposeAll();
        scheduler = new EventScheduler();
        scheduler
                .listenFor(ReloadEvent.class, Schedulers.io(), this::load)
                .listenFor(SongEvent.class, AndroidSchedulers.mainThread(), this::broadcast)
        ;
        scheduler.schedule(ReloadEvent.empty());
    }
    //endregion
    //region ******************************* Stop ***********************************************
    @Override
    public void stop() {
        // scheduler is created only in start, so start must have run before stop.
        scheduler.disposeAll();
    }
    //endregion



    private Disposable load(ReloadEvent ev) {
        Observable<SongEvent> source = dataLoader.load();
        // There are two subscriptions to the same source: one schedules every song, and the other
        // reacts only to the last one or to an empty result.
        Maybe<SongEvent> lastItem = source.lastElement();

        return new CompositeDisposable(
                source.subscribe(
                        this::scheduleSong,
                        this::scheduleReloadOnError
                ),

                lastItem.subscribe(
                        this::scheduleReloadAfterLastSong,
                        t -> {},
                        this::scheduleReloadOnEmptyResponse
                )
        );
    }

    private void scheduleSong(SongEvent ev) {
        scheduler.schedule(ev);
    }

    private void scheduleReloadAfterLastSong(SongEvent lastSong) {
        scheduler.schedule(SongEventProcessor.nosongAfter(lastSong));
        scheduler.schedule(reloadAfter(lastSong));
    }

    private void scheduleReloadOnError(Throwable error) {
        Log.w(TAG, "Error while loading data", error);
        scheduleReloadOnEmptyResponse();
    }

    private void scheduleReloadOnEmptyResponse() {
        Log.d(TAG, "No events");
        // A SongEvent with no value tells broadcast that no song is playing.
        scheduler.schedule(new SongEvent.Builder().start(LocalDateTime.now()).build());
        scheduler.schedule(ReloadEvent.atTime(LocalDateTime.now().plus(reloadDelay())));
    }



    private TemporalAmount reloadDelay() {
        // Daily formats reload after 5 minutes. Every other format reloads after 15 seconds.
        if (station.getDisplayLiveStreamFormat().isDaily()) {
            return DAILY_RELOAD_DELAY;
        } else {
            return SNAPSHOT_RELOAD_DELAY;
        }
    }

    private Disposable broadcast(SongEvent ev) {
        // SongInfo.DUMMY is treated the same as a missing value.
        SongInfo song = ev.getValue().filterNot(SongInfo.DUMMY::equals).orElse(null);
        if (song == null) {
            // A null entry is added only if the playlist was last updated at least
            // NpService.THRESHOLD ago. If there has been no update at all, nothing is added.
            PlaylistDatasource.getPlaylistLastUpdate(station.getId())
                    .map(Tuple.Tuple2::get1)
                    .ifPresent(lastUpdate -> {
                        Duration duration = Duration.between(lastUpdate, Instant.now());
                        if (duration.compareTo(NpService.THRESHOLD.get()) >= 0) {
                            PlaylistDatasource.addSong(station.getId(), null);
                        }
                    });
        } else {
            PlaylistDatasource.addSong(station.getId(), song);
        }
        // The work above is synchronous, so there is nothing to dispose.
        return Disposables.empty();
    }

    private ReloadEvent reloadAfter(SongEvent ev) {
        DateTimeInterval interval = ev.getInterval();
        // An open-ended song, whose end is LocalDateTime.MAX, gets a reload at its start plus the
        // delay. For example, a daily station whose song starts at 12:00 reloads at 12:05.
        // Otherwise the reload happens when the song ends.
        return ReloadEvent.atTime(
                interval.getEnd() == LocalDateTime.MAX ?
                        interval.getStart().plus(reloadDelay()) :
                        interval.getEnd());
    }

}
