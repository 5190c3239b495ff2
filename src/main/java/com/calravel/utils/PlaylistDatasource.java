/*
 * Keeps per-station playlists and the latest song info in static SparseArrays keyed by radio id,
 * shared by every caller. addSong writes to both: it filters the song and compares it with the
 * last recorded one. On a difference it runs the artwork lookup on an io thread, then updates the
 * playlist, the last-update record, a local broadcast and the notification on the main thread.
 * Readers get the playlist deque, the filtered list for display, the latest song, and whether that
 * record is fresh.
 */
package com.calravel.utils;

import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solvevia.func.Tuple;
import com.solvevia.lang.LangUtils;
import com.annimon.stream.Objects;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.google.common.base.Strings;
import com.calravel.App;
import com.calravel.pra.nowplaying.service.SongInfo;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.threeten.bp.Instant;

public class PlaylistDatasource {
	public static final String EXTRA_RECIPIENT = App.keys.extra("recipient");
	public static final int SONG = 1;
	public static final int NOT_SONG = 2;
	
	public static final String UPDATE_PLAYLIST_BROADCAST = "com.calravel.updateplaylistbroadcast";

	/**
	 * Window during which the last recorded update counts as current.
	 */
	private static final long PLAYLIST_SONG_DATA_ACTUAL_TIME = TimeUtils.minutes(15); 
	
	/**
	 * The newest song sits at the head of each deque.
	 */
	private static final SparseArray<Deque<SongInfo>> sPlaylists = new SparseArray<>();
	/**
	 * Pairs the time of the last accepted update with its song, which may be null.
	 */
	private static final SparseArray<Tuple.Tuple2<Instant, SongInfo>> sPlaylistLastUpdate = new SparseArray<>();


	public static Optional<Tuple.Tuple2<Instant, SongInfo>> getPlaylistLastUpdate(int radioId) {
		Tuple.Tuple2<Instant, SongInfo> t = sPlaylistLastUpdate.get(radioId);
		return Optional.ofNullable(t);
	}
	
	/**
	 * True only if a record exists and its time plus fifteen minutes is still after now; a station
	 * never updated gives false.
	 */
	public static boolean isPlaylistSongDataActual(int radioId) {
		return getPlaylistLastUpdate(radioId).map(Tuple.Tuple2::get1).mapToBoolean(
				i -> i.plusMillis(PLAYLIST_SONG_DATA_ACTUAL_TIME).isAfter(Instant.now())).orElse(false);
	}


	/**
	 * Creates and stores an empty deque on first access, so later calls for the same id return the
	 * same instance.
	 */
	public static Deque<SongInfo> getPlaylist(int radioId) {
		Deque<SongInfo> playlist = sPlaylists.get(radioId);
		if (playlist == null) {
			playlist = createPlaylist(radioId);
		}
		return playlist;
	}

	
	private static Deque<SongInfo> createPlaylist(int radioId) {
		Deque<SongInfo> playlist;
		playlist = new LinkedList<>();
		sPlaylists.put(radioId, playlist);
		return playlist;
	}
	
	
	@Nullable
	public static SongInfo getMostRecentSong(int radioId) {
		return Optional.ofNullable(sPlaylistLastUpdate.get(radioId)).map(Tuple.Tuple2::get2).orElse(null);
	}
	
	
	/**
	 * Returns a new list holding only the entries fit for the playlist view, in deque order.
	 */
	public static List<SongInfo> getPlaylistForPlaylist(int radioId) {
		return Stream.of(getPlaylist(radioId)).filter(PlaylistDatasource::isValidToShowInPlaylist).toList();
	}

	
	/**
	 * A song fit for neither view is treated as null, and nothing happens when the new value
	 * equals the last recorded one. isSongChange is true when one side is null or the song parts
	 * differ. When only other fields differ, the head entry is replaced instead of a new one being
	 * pushed. Example: the same track with a new program name replaces the head, while a new track
	 * is pushed on top.
	 */
	public static void addSong(int radioId, @Nullable SongInfo songInfo) {
		if (!isValidToUpdate(songInfo)) {
			songInfo = null;
		}
		
		SongInfo songInfoOld = getMostRecentSong(radioId);
		
		boolean isPlaylistUpdatingNeeded = !Objects.equals(songInfo, songInfoOld);
		
		final boolean isSongChange = isPlaylistUpdatingNeeded
				&& (songInfo == null || songInfoOld == null || !songInfo.equalsSongPart(songInfoOld));
		
		if (isPlaylistUpdatingNeeded) {
			
			final SongInfo song = songInfo;
			
			Completable.fromAction(() -> {
				if (isSongChange && song != null) {
					// Artwork is searched only for a real song change, on the io scheduler.
					FetchArtworkUrlTask.searchForImage(song, App.ctx().model().getStation(radioId));
				}
			})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new CompletableObserver() {

				@Override
				public void onSubscribe(Disposable d) {
				}

				// Runs on the main thread, so the static arrays are changed there.
				@Override
				public void onComplete() {
					
					if (song != null) {
						if (isSongChange) {
							getPlaylist(radioId).addFirst(song);
						}
						else {
							getPlaylist(radioId).pollFirst();
							getPlaylist(radioId).addFirst(song);
						}
					}
					
					// Recorded even for a null song, so getMostRecentSong then returns null and
					// the freshness window restarts.
					sPlaylistLastUpdate.put(radioId, Tuple.create(Instant.now(), song));
					
					sendBroadcast(isSongChange);
					updateNotification(radioId, song);
				}

				// On failure, the playlist, the record, the broadcast and the notification are all
				// left unchanged.
				@Override
				public void onError(Throwable e) {
					// errors are ignored
				}
			});

		}
	}

	
	@Contract(pure=true, value="null -> false")
	private static boolean isValidToUpdate(@Nullable SongInfo song) {
		// Accepts a song that carries either playlist data or audio-panel data.
		return isValidToShowInPlaylist(song) || isValidToShowInAudioPanel(song);
	}

	
	@Contract(pure=true, value="null -> false")
	public static boolean isValidToShowInPlaylist(@Nullable SongInfo song) {
		// Needs at least one of artist, composer, ensembles, conductor or track name to be
		// non-empty.
		return song != null && (LangUtils.isNotEmpty(song.artistName) || LangUtils.isNotEmpty(song.composerName) || LangUtils.isNotEmpty(song.ensembles) ||
				LangUtils.isNotEmpty(song.conductor) || LangUtils.isNotEmpty(song.trackName));
	}

	
	@Contract(pure=true, value="null -> false")
	public static boolean isValidToShowInAudioPanel(@Nullable SongInfo song) {
		// Needs a non-empty program name or program period.
		return song != null && (LangUtils.isNotEmpty(song.programName) || LangUtils.isNotEmpty(song.programPeriod));
	}

	
	/**
	 * Changes the notification only when the audio service's current station is this one and it is
	 * paused or playing; a null song clears the title, artist and thumbnail.
	 */
	private static void updateNotification(int stationId, @Nullable SongInfo song) {
		if (App.getAudioService().getStation() != null
				&& App.getAudioService().getStation().getId() == stationId
				&& (App.getAudioService().isPaused() || App.getAudioService().isPlaying())) {
			Log.d("NotificationHelper", "PlaylistDatasource, station Id = " + stationId);

			if (song != null) {
				App.ctx().notification().update(song.trackName, song.artistName, Strings.nullToEmpty(song.thumbnailUrl),
						App.getAudioService().isPlaying());
			} else {
				App.ctx().notification().update("", "", "", null);
			}
		}
	}
	
	
	/**
	 * Sent through LocalBroadcastManager, so only receivers in this process see it; the recipient
	 * extra is SONG or NOT_SONG.
	 */
	public static void sendBroadcast(boolean isSong) {
		Intent updatePlaylistBroadcast = new Intent().setAction(UPDATE_PLAYLIST_BROADCAST)
				.putExtra(EXTRA_RECIPIENT, isSong ? SONG : NOT_SONG);
		LocalBroadcastManager.getInstance(App.ctx()).sendBroadcast(updatePlaylistBroadcast);
	}
}
