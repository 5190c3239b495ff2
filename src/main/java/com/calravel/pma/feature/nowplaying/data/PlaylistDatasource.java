/*
 * Keeps now-playing history per source in static memory and notifies the app when it changes. Each
 * station maps to a source key, either its stream URL for ICY-metadata stations or its id as text.
 * That key indexes a newest-first deque of songs and the time and song of the last accepted
 * update. addSong filters and compares incoming metadata, fetches artwork on an io thread for new
 * songs, then on the main thread updates both maps, broadcasts locally and refreshes the
 * notification.
 */
package com.calravel.pma.feature.nowplaying.data;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.annimon.stream.Objects;
import com.annimon.stream.Optional;
import com.google.common.base.Strings;
import com.calravel.App;
import com.calravel.commons.func.Tuple;
import com.calravel.commons.func.Tuple2;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.feature.nowplaying.service.SongInfo;
import com.calravel.rbm.data.NpDataFormat;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.Stream;
import com.calravel.rbm.impl.TimeUtils;
import com.calravel.utils.FetchArtworkUrlTask;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.threeten.bp.Instant;

public class PlaylistDatasource {
    static final String TAG = PlaylistDatasource.class.getSimpleName();
    public static final String UPDATE_PLAYLIST_BROADCAST = "com.calravel.updateplaylistbroadcast";
    public static final String EXTRA_RECIPIENT = App.keys.extra("recipient");
    /**
     * Broadcast extra value: SONG when a new song was added, NOT_SONG when only the head entry or
     * the update record changed.
     */
    public static final int SONG = 1;
    public static final int NOT_SONG = 2;

    /**
     * Used with plusMillis, so it is read as milliseconds.
     */
    private static final long PLAYLIST_SONG_DATA_ACTUAL_TIME = TimeUtils.minutes(15);

    /**
     * Deques are stored newest first; map entries are created lazily and never removed.
     */
    private static final Map<String, Deque<SongInfo>> sPlaylists = new HashMap<>();
    /**
     * The song may be null when the last update carried no usable metadata.
     */
    private static final Map<String, Tuple2<Instant, SongInfo>> sPlaylistLastUpdate = new HashMap<>();

    public static Optional<Tuple2<Instant, SongInfo>> getPlaylistLastUpdate(int stationId) {
        return Optional.ofNullable(sPlaylistLastUpdate.get(source(stationId)));
    }
    /**
     * True only for a record younger than the window; an update at time t stays actual until t
     * plus 15 minutes, and no record gives false.
     */
    public static boolean isPlaylistSongDataActual(int stationId) {
        return getPlaylistLastUpdate(stationId)
                .map(Tuple2::get1)
                .mapToBoolean(lastUpdate -> lastUpdate.plusMillis(PLAYLIST_SONG_DATA_ACTUAL_TIME).isAfter(Instant.now()))
                .orElse(false);
    }

    public static Deque<SongInfo> getPlaylist(int stationId) {
        return getPlaylist(source(stationId));
    }

    public static Deque<SongInfo> getPlaylist(String source) {
        Deque<SongInfo> playlist = sPlaylists.get(source);
        if (playlist == null) {
            return createPlaylist(source);
        }
        return playlist;
    }

    /**
     * Returns null for an unknown station or an ICY station without a default stream or URL;
     * HashMap accepts a null key, so such calls share one entry.
     */
    private static String source(int stationId) {
        Station station = App.ctx().model().getStation(stationId);
        if (station == null)
            return nullAndLogWarning(TAG, "Can't get source: station not found!");

        if (station.getDisplayLiveStreamFormat() == NpDataFormat.ICY_METADATA) {
            return Optional.ofNullable(station.getDefaultStream())
                    .map(Stream::getUrl)
                    .orElse(null);
        } else {
            return String.valueOf(stationId);
        }
    }

    private static Deque<SongInfo> createPlaylist(String source) {
        Deque<SongInfo> result = new LinkedList<>();
        sPlaylists.put(source, result);
        return result;
    }

    public static SongInfo getMostRecentSong(int stationId) {
        return getMostRecentSong(source(stationId));
    }
    public static SongInfo getMostRecentSong(String source) {
        return Optional.ofNullable(sPlaylistLastUpdate.get(source))
                .map(Tuple2::get2)
                .orElse(null);
    }

    /**
     * Audio-panel-only entries stay in the deque but are filtered out here, so the result can be
     * shorter than the stored history.
     */
    public static List<SongInfo> getPlaylistForPlaylist(int stationId) {
        return com.annimon.stream.Stream.of(getPlaylist(stationId))
                .filter(PlaylistDatasource::isValidToShowInPlaylist)
                .toList();
    }

    public static void addSong(int stationId, SongInfo songInfo) {
        String source = source(stationId);
        // Metadata fit for neither the playlist nor the audio panel counts as no song.
        final SongInfo wrappedSongInfo = isValidToUpdate(songInfo) ? songInfo : null;
        SongInfo mostRecentSongInfo = getMostRecentSong(source);
        boolean somethingChanged = ! Objects.equals(wrappedSongInfo, mostRecentSongInfo);
        // New when either side is null or equalsSongPart reports a difference; otherwise only
        // non-song fields changed and the head entry gets replaced.
        boolean isNewSong = somethingChanged &&
                (wrappedSongInfo == null || mostRecentSongInfo == null || ! wrappedSongInfo.equalsSongPart(mostRecentSongInfo));
        // Identical metadata, including two nulls in a row, is dropped without broadcast or
        // notification.
        if (!somethingChanged) {
            return;
        }
        Completable.complete()
                .andThen(Completable.defer(() -> isNewSong && wrappedSongInfo != null
                        ? Completable.fromAction(() -> loadImage(stationId, wrappedSongInfo))
                        : Completable.complete()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(() -> {
                    // Runs after completion or error, on the main thread, so a failed artwork
                    // lookup still updates the history.
                    if (wrappedSongInfo != null) {
                        if (isNewSong) {
                            getPlaylist(source).addFirst(wrappedSongInfo);
                        } else {
                            // Same song part with other fields changed: the head is swapped rather
                            // than pushing a duplicate, so the history length stays the same.
                            getPlaylist(source).pollFirst();
                            getPlaylist(source).addFirst(wrappedSongInfo);
                        }
                    }

                    // Recorded even for a null song, so the next valid song counts as new and the
                    // freshness window restarts.
                    sPlaylistLastUpdate.put(source, Tuple.of(Instant.now(), wrappedSongInfo));
                    sendBroadcast(isNewSong);
                    updateNotification(stationId, wrappedSongInfo);
                })
                .doOnError(e -> {

                })
                .onErrorComplete()
                .subscribe()
        ;
    }


    /**
     * Called on an io scheduler thread, before the history is updated.
     */
    private static void loadImage(int stationId, SongInfo wrappedSongInfo) {
        Station station = App.ctx().model().getStation(stationId);
        FetchArtworkUrlTask.searchForImage(wrappedSongInfo, station);
    }

    private static boolean isValidToUpdate(SongInfo songInfo) {
        return isValidToShowInPlaylist(songInfo) || isValidToShowInAudioPanel(songInfo);
    }

    public static boolean isValidToShowInPlaylist(SongInfo songInfo) {

        // Needs a track name plus at least one of artist, composer, ensembles or conductor.
        return songInfo != null &&
                LangUtils.isNotEmpty(songInfo.trackName) &&
                (LangUtils.isNotEmpty(songInfo.artistName) ||
                        LangUtils.isNotEmpty(songInfo.composerName) ||
                        LangUtils.isNotEmpty(songInfo.ensembles) ||
                        LangUtils.isNotEmpty(songInfo.conductor));
    }

    public static boolean isValidToShowInAudioPanel(SongInfo songInfo) {
        return songInfo != null && (LangUtils.isNotEmpty(songInfo.programName) || LangUtils.isNotEmpty(songInfo.programPeriod));
    }

    private static void updateNotification(int stationId, SongInfo wrappedSongInfo) {
        // Touches the notification only when the audio service is on this station and is paused or
        // playing.
        if(App.getAudioService().getStation() != null &&
                App.getAudioService().getStation().getId() == stationId &&
                (App.getAudioService().isPaused() || App.getAudioService().isPlaying())) {
            Log.d("NotificationHelper", "PlaylistDatasource, station Id = " + stationId);
            // Outside live mode or with no song, the notification gets empty strings and a null
            // playing flag.
            if(wrappedSongInfo != null && App.getAudioService().isLiveMode()) {
                App.ctx().notification().update(wrappedSongInfo.trackName,
                        wrappedSongInfo.artistName,
                        Strings.nullToEmpty(wrappedSongInfo.thumbnailUrl),
                        App.getAudioService().isPlaying());

            } else {
                App.ctx().notification().update("", "", "", null);
            }
        }
    }

    /**
     * Receivers use the recipient extra to tell a new song from a refresh.
     */
    public static void sendBroadcast(boolean songChanged) {
        Intent intent = new Intent().setAction(PlaylistDatasource.UPDATE_PLAYLIST_BROADCAST)
                .putExtra(PlaylistDatasource.EXTRA_RECIPIENT, songChanged ? SONG : NOT_SONG);
        LocalBroadcastManager.getInstance(App.ctx()).sendBroadcast(intent);
    }

    private static <T> T nullAndLogWarning(String tag, String message) {
        Log.w(tag, message);
        return null;
    }
}
