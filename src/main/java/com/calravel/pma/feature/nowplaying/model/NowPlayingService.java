/*
 * Keeps the shown "now playing" text in programName, and the newest playlist song in currentSong,
 * up to date for the player. The text is refreshed by a timer that posts to the main thread every
 * five seconds, by local playlist-update broadcasts, and by player callbacks that switch between
 * on-demand and live mode. Every value set on programName reaches two observers: one re-broadcasts
 * the playlist when the text changes, and one refreshes the notification. mCache holds the last
 * title for each station id, so a switch or refresh can show something before a new load returns.
 * The expected order is construction, then onAudioServiceCreated to hook the player (this starts
 * or stops the timer), then release.
 */
package com.calravel.pma.feature.nowplaying.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.annimon.stream.Optional;
import com.google.common.base.Objects;
import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.app.BaseApp;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource;
import com.calravel.pma.feature.nowplaying.service.SongInfo;
import com.calravel.pra.player.Player;
import com.calravel.rbm.data.NpDataFormat;
import com.calravel.rbm.data.ProgramSchedule;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.impl.TimeUtils;
import com.calravel.service.ProgramDataProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class NowPlayingService {

    private static final String TAG = "NowPlayingService";

    /**
     * Used both as the first delay and as the period, so the first refresh comes one interval
     * after startTimer, not at once.
     */
    private static final long UPDATE_INTERVAL_MILLIS = TimeUtils.seconds(5);

    private Timer mTimer;
    /**
     * The onActive and onInactive overrides only log. The observers added in the constructor use
     * observeForever, so they get every value with no lifecycle owner.
     */
    public final MutableLiveData<String> programName = new MutableLiveData<String>() {
        @Override
        protected void onActive() {
            Log.d(TAG, "onActive");
        }

        @Override
        protected void onInactive() {
            Log.d(TAG, "onInactive");
        }
    };
    /**
     * Maps a station id to its last computed title, including null when the lookup found nothing
     * or failed.
     */
    SparseArray<String> mCache = new SparseArray<>();
    public final MutableLiveData<SongInfo> currentSong = new MutableLiveData<>();
    /**
     * Set as a side effect of loadCurrentProgramAndGetTitle on the schedule path, and null after a
     * failed load.
     */
    public ProgramSchedule currentLiveProgram;
    /**
     * Disposed before each new load, so a late result from an older request cannot overwrite the
     * text.
     */
    private Disposable programRequest;
    private BroadcastReceiver receiver;

    public NowPlayingService(BaseApp app) {
        programName.observeForever(new SmallListUpdater());
        programName.observeForever(new NotificationUpdater());
        // The receiver exists only under this flag, which is why release checks it for null before
        // unregistering.
        if (isProgramPanelEnabled()) {
            receiver = new UpdPlaylistBroadcastReceiver();
            App.ctx().registerLocalReceiver(receiver, "com.calravel.updateplaylistbroadcast");
        }
    }

    public void startTimer() {
        // Timer runs its task on its own thread, while LiveData.setValue must be called on the
        // main thread, so each tick is posted to a main-looper Handler.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Cancels any earlier timer, so that calling startTimer twice does not stack two periodic
        // tasks.
        stopTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(() -> updateNowPlayingTextAsync());
            }
        }, UPDATE_INTERVAL_MILLIS, UPDATE_INTERVAL_MILLIS);
    }

    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
    }

    /**
     * There are three paths. On-demand mode shows the segment title. Live mode with the panel flag
     * computes the title at once on the calling thread, and because isScheduleViewShowing is then
     * false, that title comes from playlist data. Otherwise the cached title, or "...", is shown
     * at once and the schedule title is loaded on an IO thread.
     */
    public void updateNowPlayingTextAsync() {
        if (App.getAudioService().isOnDemandMode()) {
            final Segment segment = App.getAudioService().getSegment();
            // A null segment leaves the previous text unchanged.
            if (segment != null) {
                programName.setValue(segment.getTitle());
            }
        } else {
            Station station = identifyLiveStation();
            if (isProgramPanelEnabled()) {
                programName.setValue(loadCurrentProgramAndGetTitle(station));
            } else {
                String s = null;
                if (station != null) {
                    s = mCache.get(station.getId());
                }
                // With no cached entry for the station, the placeholder "..." stays until the load
                // returns a different value.
                programName.setValue(s == null ? "..." : s);
                final String old = s;

                if (programRequest != null) {
                    programRequest.dispose();
                }
                // Errors are swallowed, so the text set above remains. The result is set only if
                // it differs from the value shown when the request began: if both are null, "..."
                // stays, and a result equal to the cached title causes no second setValue.
                programRequest = Single.fromCallable(() -> loadCurrentProgramAndGetTitle(station))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(newValue -> {
                            if (!Objects.equal(old, newValue)) {
                                programName.setValue(newValue);
                            }
                        }, error -> {
                        });
            }

        }
    }

    /**
     * Switching to on-demand fixes the text to the segment title and stops polling. Switching to
     * live restarts it.
     */
    public void onAudioServiceCreated(final Player audioService) {
        audioService.addCallback(new Player.Callback() {
            @Override
            public void onSwitchToOnDemand(Segment segment) {
                programName.setValue(segment.getTitle());
                stopTimer();
            }

            @Override
            public void onSwitchToLive(Station station) {
                // The callback's station argument is replaced by the station identifyLiveStation
                // picks.
                station = identifyLiveStation();
                if (station != null) {
                    // Shows the cached title at once. This may be null; SmallListUpdater ignores
                    // null values.
                    programName.setValue(mCache.get(station.getId()));
                }
                startTimer();
            }
        });
    }

    public void release() {
        if (receiver != null) {
            App.ctx().unregisterLocalReceiver(receiver);
        }
        stopTimer();
    }

    /**
     * Returns null for a null station. It reads the schedule or the newest playlist song depending
     * on the flag. Every call overwrites mCache for the station, so a failed or empty lookup
     * replaces an older title with null.
     */
    @Nullable
    String loadCurrentProgramAndGetTitle(final Station station) {
        if (station == null) {
            return null;
        }
        String text = null;
        if (isScheduleViewShowing()) {
            try {
                currentLiveProgram = loadCurrentProgram(station);
            } catch (Exception e) {
                Log.e(TAG, "Error during getting now playing information", e);
                currentLiveProgram = null;
            }
            if (currentLiveProgram != null) {
                text = currentLiveProgram.getTitle();
            }
        } else {
            SongInfo mostRecentSong = PlaylistDatasource.getMostRecentSong(station.getId());
            if (mostRecentSong != null) {
                text = mostRecentSong.programName;
            }
        }
        mCache.put(station.getId(), text);
        return text;
    }

    class UpdPlaylistBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveUpdatePlaylistBroadcast();
        }
    }

    /**
     * Does nothing without a selected station. currentSong changes only when a song exists, and
     * programName changes only in live mode; with no song, live mode clears the text to "".
     */
    void onReceiveUpdatePlaylistBroadcast() {
        Station station = App.getAudioService().getStation();
        boolean isLiveStream = App.getAudioService().isLiveMode();

        if (station == null) {
            Log.d(TAG, "Station is null, skipping update Now Playing from Playlist");
            return;
        }
        SongInfo currentSong = PlaylistDatasource.getMostRecentSong(station.getId());
        if (currentSong == null) {
            if (isLiveStream) {
                programName.setValue("");
            }
        } else {
            this.currentSong.setValue(currentSong);
            if (isLiveStream) {
                programName.setValue(currentSong.programName);
            }
        }
    }

    /**
     * Read from a boolean resource, so the value depends on the build's resources and not on
     * runtime state.
     */
    public static boolean isProgramPanelEnabled() {
        return Ctx.resBool(R.bool.useLiveStreamForNowPlaying);
    }

    /**
     * Always the exact inverse of isProgramPanelEnabled, so exactly one of the two sources is
     * used.
     */
    public static boolean isScheduleViewShowing() {
        return !isProgramPanelEnabled();
    }

    public static Optional<SongInfo> getPlayingSong() {
        Station station = App.getAudioService().getStation();
        if (station == null) {
            return Optional.empty();
        }
        return getMostRecentSong(station);
    }

    /**
     * Station and its display format must be non-null. Only formats fetched from the internet
     * (snapshot or ICY metadata) need isPlaylistSongDataActual to pass; for those, stale data
     * yields empty. Other formats return the newest song, or empty if there is none.
     */
    public static Optional<SongInfo> getMostRecentSong(final Station station) {
        final int stationId = station.getId();
        final NpDataFormat format = station.getDisplayLiveStreamFormat();
        final boolean isFromInternet = format.isSnapshot() || (format == NpDataFormat.ICY_METADATA);
        final boolean isSongInfoActual = !isFromInternet || PlaylistDatasource.isPlaylistSongDataActual(stationId);
        if (isSongInfoActual) {
            return Optional.ofNullable(PlaylistDatasource.getMostRecentSong(stationId));
        } else {
            return Optional.empty();
        }
    }

    /**
     * The first non-null value always triggers a broadcast because oldValue starts null. A null
     * value is skipped entirely and does not reset oldValue, so a title that returns after a null
     * does not re-broadcast.
     */
    private class SmallListUpdater implements Observer<String> {

        public String oldValue;

        @Override
        public void onChanged(@Nullable String text) {
            if (text == null) {
                return;
            }
            if (!text.equals(oldValue)) {
                PlaylistDatasource.sendBroadcast(false);
            }
            oldValue = text;
        }

    }

    /**
     * Updates the notification with the station name and the text only while playing and only when
     * the station's playlist is empty.
     */
    private class NotificationUpdater implements Observer<String> {

        @Override
        public void onChanged(@Nullable String text) {
            Station station = App.getAudioService().getStation();
            if (station == null) {
                return;
            }
            final int stationId = station.getId();
            if (App.getAudioService().isPlaying() && PlaylistDatasource.getPlaylist(stationId).isEmpty()) {
                Log.d("NotificationHelper", "PlayerControl");
                App.ctx().notification().update(station.getName(), LangUtils.check(text, ""), null, null);
            }
        }

    }

    /**
     * Prefers the station actually playing while live and started, and falls back to the selected
     * station otherwise.
     */
    public static Station identifyLiveStation() {
        Player service = App.getAudioService();
        return service.isLiveMode() && service.isStarted() && service.getCurrentlyPlayingStation() != null
                ? service.getCurrentlyPlayingStation()
                : service.getStation();
    }

    /**
     * Builds a new provider on each call and asks for the program at the current time.
     */
    public static ProgramSchedule loadCurrentProgram(final Station station) {
        ProgramDataProvider dataProvider = new ProgramDataProvider(App.getStationsService());
        ProgramSchedule stationProgram = dataProvider.getProgram(station, new Date());
        return stationProgram;
    }
}
