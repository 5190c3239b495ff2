/*
 * Publishes the title of what is playing and the latest playlist song as LiveData, and keeps the
 * title fresh from several sources. A five-second timer posts refreshes to the main thread,
 * audio-service callbacks react to switches between live and on-demand, and a local broadcast
 * receiver (only with the program panel enabled) reads the playlist. Titles are cached per station
 * id in mCache, so a known value or a placeholder appears at once while the schedule loads in the
 * background. onAudioServiceCreated must run to register the callbacks and start the timer, and
 * each title change is passed to two observers: a playlist rebroadcaster and a notification
 * updater.
 */
package com.calravel.pra.nowplaying.model;

import solvevia.android.app.BaseApp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.solvevia.android.app.Ctx;
import com.solvevia.lang.LangUtils;
import com.annimon.stream.Optional;
import com.google.common.base.Objects;
import com.calravel.App;
import com.calravel.R;
import com.calravel.model.rbm.data.ProgramSchedule;
import com.calravel.model.rbm.data.Segment;
import com.calravel.model.rbm.data.Station;
import com.calravel.pra.nowplaying.service.SongInfo;
import com.calravel.pra.nowplaying.service.producers.NpDataFormat;
import com.calravel.pra.player.service.AudioService;
import com.calravel.pra.player.service.IAudioService;
import com.calravel.service.ProgramDataProvider;
import com.calravel.utils.PlaylistDatasource;
import com.calravel.utils.TimeUtils;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class NowPlayingService {
	private static final String TAG = "NowPlayingService";


	/**
	 * Used both as the initial delay and as the period, so the first refresh comes five seconds
	 * after startTimer and then every five seconds.
	 */
	private static final long UPDATE_INTERVAL_MILLIS = TimeUtils.seconds(5);


	/**
	 * The onActive and onInactive overrides only log, so the observers registered with
	 * observeForever do all the real work.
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
	 * Last known program title per station id.
	 */
	SparseArray<String> mCache = new SparseArray<>();


	/**
	 * Written only by the playlist broadcast receiver, and only when a song exists.
	 */
	public final MutableLiveData<SongInfo> currentSong = new MutableLiveData<>();
	/**
	 * Set only by loadCurrentProgramAndGetTitle while the schedule view is showing, and there it
	 * runs inside the AsyncTask background thread. It becomes null when loading throws.
	 */
	@Nullable
	public ProgramSchedule currentLiveProgram;


	private Timer mTimer;


	public NowPlayingService(BaseApp app) {
		// Registering with observeForever keeps both observers attached for the life of this
		// object, whether or not any LiveData owner is active.
		programName.observeForever(new SmallListUpdater());
		programName.observeForever(new NotificationUpdater());

		if (isProgramPanelEnabled()) {
			BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Station station = App.getAudioService().getStation();
					boolean liveMode = App.getAudioService().isLiveMode();
					if (station == null) {
						Log.d(TAG, "Station is null, skipping update Now Playing from Playlist");
						return;
					}
					// In live mode the title follows the playlist: an empty string when there is
					// no song, otherwise the song's program name. currentSong changes only when a
					// song is found.
					SongInfo si = PlaylistDatasource.getMostRecentSong(station.getId());
					if (si == null) {
						if (liveMode) {
							programName.setValue("");
						}
					} else {
						currentSong.setValue(si);
						if (liveMode) {
							programName.setValue(si.programName);
						}
					}
				}
			};
			App.ctx().registerLocalReceiver(receiver, "com.calravel.updateplaylistbroadcast");
		}
	}


	public void startTimer() {
		Handler handler = new Handler(Looper.getMainLooper());
		// Cancels any earlier timer first, so repeated calls leave only one timer running.
		stopTimer();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Execute on UI thread
				handler.post(NowPlayingService.this::updateNowPlayingTextAsync);
			}
		}, UPDATE_INTERVAL_MILLIS, UPDATE_INTERVAL_MILLIS);
	}


	public void stopTimer() {
		// cancel leaves mTimer set, which is harmless because cancelling a Timer twice has no
		// effect.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}


	public static Optional<SongInfo> getPlayingSong() {
		Station station = App.getAudioService().getStation();
		if (station == null) {
			return Optional.empty();
		}
		return getMostRecentSong(station);
	}


	public static Optional<SongInfo> getMostRecentSong(Station station) {
		int id = station.getId();
		NpDataFormat liveStreamFormat = station.getDisplayLiveStreamFormat();
		// For snapshot or ICY formats the playlist is trusted only when PlaylistDatasource reports
		// its data as current; otherwise the result is empty. Other formats return the latest song
		// without that check.
		boolean fetchLive = liveStreamFormat.isSnapshot() || liveStreamFormat == NpDataFormat.ICY_METADATA;
		if (fetchLive && !PlaylistDatasource.isPlaylistSongDataActual(id)) {
			return Optional.empty();
		}
		return Optional.ofNullable(PlaylistDatasource.getMostRecentSong(id));
	}


	public static boolean isProgramPanelEnabled() {
		// isScheduleViewShowing is the negation of this flag, so exactly one of the two display
		// modes is in effect.
		return Ctx.resBool(R.bool.useLiveStreamForNowPlaying);
	}


	public static boolean isScheduleViewShowing() {
		return !isProgramPanelEnabled();
	}


	public void updateNowPlayingTextAsync() {
		// On-demand mode shows the segment title and leaves the value alone when there is no
		// segment. With the program panel, the title loads synchronously from the playlist.
		if (App.getAudioService().isOnDemandMode()) {
			Segment segment = App.getAudioService().getSegment();
			if (segment != null) {
				programName.setValue(segment.getTitle());
			}
		} else {
			Station station = identifyLiveStation();

			if (isProgramPanelEnabled()) {
				programName.setValue(loadCurrentProgramAndGetTitle(station));
			} else {
				// Shows the cached title, or "..." when there is none, then loads the schedule off
				// the main thread. The value is set again only if it differs: cached "News" and
				// loaded "News" give no second update, while cached null and loaded null leave
				// "..." showing.
				String cached = station != null ? mCache.get(station.getId()) : null;
				programName.setValue(cached == null ? "..." : cached);

				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						return loadCurrentProgramAndGetTitle(station);
					}

					@Override
					protected void onPostExecute(String newValue) {
						if (!Objects.equal(cached, newValue)) {
							programName.setValue(newValue);
						}
					}
				}.execute();
			}
		}
	}


	public static Station identifyLiveStation() {
		// Prefers the station actually playing when live playback has started, and otherwise uses
		// the selected station. The cast throws if the audio service is not an AudioService.
		AudioService as = (AudioService) App.getAudioService();
		return as.isLiveMode() && as.isStarted() && as.getCurrentlyPlayingStation() != null
		    ? as.getCurrentlyPlayingStation()
		    : as.getStation();
	}


	@Nullable
	private String loadCurrentProgramAndGetTitle(@Nullable Station station) {
		if (station == null) {
			return null;
		}

		String title = null;
		if (isScheduleViewShowing()) {
			try {
				currentLiveProgram = loadCurrentProgram(station);
			} catch (Exception e) {
				Log.e(TAG, "Error during getting now playing information", e);
				currentLiveProgram = null;
			}

			if (currentLiveProgram != null) {
				title = currentLiveProgram.getTitle();
			}
		} else {
			SongInfo song = PlaylistDatasource.getMostRecentSong(station.getId());
			if (song != null) {
				title = song.programName;
			}
		}

		mCache.put(station.getId(), title);
		return title;
	}


	public static ProgramSchedule loadCurrentProgram(@NonNull Station station) {
		// Builds a new provider on each call and asks for the program at the current time; callers
		// handle a null result.
		ProgramDataProvider pdp = new ProgramDataProvider(App.getStationsService());
		ProgramSchedule pi = pdp.getProgram(station, new Date());
		return pi;
	}


	public void onAudioServiceCreated(AudioService as) {
		// Switching to live shows the cached title for the live station, which may be null;
		// switching to on-demand shows the segment title. The preroll event is ignored.
		as.addCallback(new IAudioService.Callback() {
			@Override
			public void onPrerollStarted() {
			}

			@Override
			public void onSwitchToLive(Station station) {
				programName.setValue(mCache.get(identifyLiveStation().getId()));
			}

			@Override
			public void onSwitchToOnDemand(Segment segment) {
				programName.setValue(segment.getTitle());
			}
		});

		startTimer();
	}


	private class NotificationUpdater implements Observer<String> {
		@Override
		public void onChanged(@Nullable String text) {
			Station station = App.getAudioService().getStation();
			if (station == null) {
				return;
			}

			int stationId = station.getId();
			// The notification is updated only while audio plays and the station's playlist is
			// empty, using the station name as title and the program text as body.
			if (App.getAudioService().isPlaying() && PlaylistDatasource.getPlaylist(stationId).isEmpty()) {
				text = LangUtils.check(text, "");
				String title = station.getName();
				Log.d("NotificationHelper", "PlayerControl");
				App.ctx().notification().update(title, text, null, null);
			}
		}
	}




	/**
	 * Ignores null values and calls sendBroadcast only when the value differs from the last
	 * non-null one, so the timer's repeated identical titles cause no broadcasts. Because null
	 * never resets oldValue, the sequence "A", null, "A" broadcasts once.
	 */
	private class SmallListUpdater implements Observer<String> {
		public String oldValue;

		@Override
		public void onChanged(@Nullable String newValue) {
			if (newValue == null) {
				return;
			}

			if (!newValue.equals(oldValue)) {
				PlaylistDatasource.sendBroadcast(false);
			}

			oldValue = newValue;
		}
	}

}
