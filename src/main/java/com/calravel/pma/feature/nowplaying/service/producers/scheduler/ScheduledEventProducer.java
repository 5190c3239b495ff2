/*
 * Drives now-playing updates for one station through an EventScheduler. start() registers two
 * listeners: ReloadEvents are loaded through DataLoader on the io scheduler, and SongEvents are
 * broadcast into PlaylistDatasource on the main thread. It then schedules an immediate reload.
 * Each load queues the returned songs and then the next ReloadEvent, so reloading continues until
 * stop() disposes the scheduler. The scheduler field is the shared state, and helpers reached from
 * load callbacks check it for null because a load can finish after stop().
 */
package com.calravel.pma.feature.nowplaying.service.producers.scheduler;

import android.util.Log;

import com.annimon.stream.Stream;
import com.calravel.commons.func.Tuple2;
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource;
import com.calravel.pma.feature.nowplaying.service.NpService;
import com.calravel.pma.feature.nowplaying.service.SongInfo;
import com.calravel.pma.feature.nowplaying.service.events.ReloadEvent;
import com.calravel.pma.feature.nowplaying.service.events.SongEvent;
import com.calravel.pma.feature.nowplaying.service.producers.NpEventProducer;
import com.calravel.pra.common.EventScheduler;
import com.calravel.rbm.data.Station;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.temporal.ChronoUnit;
import org.threeten.bp.temporal.TemporalAmount;

public class ScheduledEventProducer implements NpEventProducer {

    private static final String TAG = ScheduledEventProducer.class.getSimpleName();

    /**
     * Daily lists reload every 30 minutes, or after 5 minutes following a failure; snapshot feeds
     * always use 15 seconds.
     */
    private static final Duration DAILY_RELOAD_PERIOD = Duration.ofMinutes(30);
    private static final Duration DAILY_RELOAD_PERIOD_SHORT = Duration.ofMinutes(5);
    private static final Duration SNAPSHOT_RELOAD_PERIOD = Duration.ofSeconds(15);

    private final Station station;
    private final DataLoader dataLoader;
    private EventScheduler scheduler;
    /**
     * Time of the last reload forced through punchLoader, or of its first call.
     */
    private Instant punchTime;

    public ScheduledEventProducer(Station station) {
        this.station = station;
        dataLoader = new DataLoader(station, DAILY_RELOAD_PERIOD);
    }

    /**
     * Make sure to call stop to unsubscribe from events.
     */
    @Override
    public void start() {
        // A second start() keeps the existing scheduler and its queued events.
        if (scheduler != null) return;
        scheduler = new EventScheduler();
        scheduler.listenFor(ReloadEvent.class, Schedulers.io(), this::load)
                .listenFor(SongEvent.class, AndroidSchedulers.mainThread(), this::broadcast);
        scheduler.schedule(ReloadEvent.empty());
    }

    @Override
    public void stop() {
        if (scheduler == null) return;
        scheduler.disposeAll();
        scheduler = null;
    }

    public boolean isStarted() {
        return scheduler != null;
    }

    /**
     * Forces a reload at most once per 10 seconds, and the first call only records the time. E.g.
     * with calls at 0 s, 5 s and 11 s, only the 11 s call reloads and resets the clock. Expects
     * start() to have run first.
     */
    public void punchLoader() {
        if (punchedLongTimeAgo()) {
            punch();
        }
    }

    private void punch() {
        punchTime = Instant.now();
        scheduler.schedule(ReloadEvent.empty());
    }

    private boolean punchedLongTimeAgo() {
        if (punchTime == null) {
            punchTime = Instant.now();
            return false;
        } else {
            return ChronoUnit.SECONDS.between(punchTime, Instant.now()) > 10;
        }
    }

    private Disposable load(ReloadEvent reloadEvent) {
        /* Clear queued events so that old and new data are not mixed */
        scheduler.clearEvents();
        // On success every song is queued in order, and the last one picks the next reload: a
        // daily list reloads 30 minutes from now, and a snapshot reloads when its last song ends.
        // An empty list and an error each queue a no-song event plus a reload through
        // scheduleReload.
        return dataLoader.load()
                .subscribe(songs -> Stream.of(songs)
                        .peek(this::scheduleSong)
                        .findLast()
                        .ifPresentOrElse(
                                lastSong -> {
                                    if (isDailySchedule()) {
                                        scheduler.schedule(ReloadEvent.atTime(LocalDateTime.now().plus(DAILY_RELOAD_PERIOD)));
                                    } else {
                                        scheduleReloadAfterLastSong(lastSong);
                                    }
                                },
                                this::scheduleReloadOnEmptyResponse),
                        this::scheduleReloadOnError);
    }

    private void scheduleSong(SongEvent it) {
        if (scheduler == null) return;
        scheduler.schedule(it);
    }

    private void scheduleReloadAfterLastSong(SongEvent lastSong) {
        if (scheduler == null) return;
        // A snapshot lists no later songs, so a no-song event is queued one NpService.THRESHOLD
        // after the last song ends.
        scheduler.schedule(SongEventProcessor.nosongAfter(lastSong));
        scheduler.schedule(reloadAfter(lastSong, reloadPeriodShort()));
    }

    /**
     * An error retries sooner for daily lists (5 minutes) than an empty response does (30
     * minutes); snapshot feeds retry after 15 seconds either way.
     */
    private void scheduleReloadOnError(Throwable e) {
        Log.w(TAG, "Error while loading data", e);
        scheduleReload(reloadPeriodShort());
    }

    private void scheduleReloadOnEmptyResponse() {
        scheduleReload(reloadPeriod());
    }

    private void scheduleReload(TemporalAmount delay) {
        if (scheduler == null) return;
        /* Push NO song event before reloading */
        scheduler.schedule(new SongEvent.Builder().start(LocalDateTime.now()).build());
        scheduler.schedule(ReloadEvent.atTime(LocalDateTime.now().plus(delay)));
    }

    private TemporalAmount reloadPeriod() {
        return isDailySchedule() ? DAILY_RELOAD_PERIOD : SNAPSHOT_RELOAD_PERIOD;
    }

    private TemporalAmount reloadPeriodShort() {
        return isDailySchedule() ? DAILY_RELOAD_PERIOD_SHORT : SNAPSHOT_RELOAD_PERIOD;
    }

    private boolean isDailySchedule() {
        return station.getDisplayLiveStreamFormat().isDaily();
    }

    private Disposable broadcast(SongEvent event) {
        // SongInfo.DUMMY, the value of no-song events, is treated the same as an event with no
        // value.
        final SongInfo song = event.getValue()
                .filterNot(SongInfo.DUMMY::equals)
                .orElse(null);
        if (song == null) {
            PlaylistDatasource.getPlaylistLastUpdate(station.getId())
                    .map(Tuple2::get1)
                    .ifPresent(it -> {
                        // A no-song event clears the playlist only if its last update is at least
                        // NpService.THRESHOLD old, so a recent update is not replaced with null.
                        // With no recorded update, nothing is added.
                        if (Duration.between(it, Instant.now()).compareTo(NpService.THRESHOLD.get()) >= 0) {
                            PlaylistDatasource.addSong(station.getId(), null);
                        }
                    });
        } else {
            PlaylistDatasource.addSong(station.getId(), song);
        }
        // The work is done synchronously, so there is nothing to dispose.
        return Disposables.empty();
    }

    private ReloadEvent reloadAfter(SongEvent lastSong, TemporalAmount periodIfDontKnowEnd) {
        LocalDateTime lastEnd = lastSong.getInterval().getEnd();
        LocalDateTime lastStart = lastSong.getInterval().getStart();
        // LocalDateTime.MAX marks a song whose end is unknown, and the reload then comes a period
        // after its start. E.g. a snapshot song starting at 10:00 with no end reloads at 10:00:15.
        return ReloadEvent.atTime(
                lastEnd == LocalDateTime.MAX
                        ? lastStart.plus(periodIfDontKnowEnd)
                        : lastEnd);
    }
}
