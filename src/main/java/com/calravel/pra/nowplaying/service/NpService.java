/*
 * Starts and stops now-playing event producers, one per station, created on demand by the map's
 * generator function. Each producer is chosen from the station's live-stream display settings.
 * Hacks.snapshotLoading tracks a single shown station: starting another station stops the previous
 * one, and stopping is deferred while live audio plays, then completed when the player reports
 * STOPPED.
 */
package com.calravel.pra.nowplaying.service;

import solvevia.common.collect.Maps;

import androidx.annotation.Nullable;

import com.solvevia.android.app.Res;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.calravel.App;
import com.calravel.R;
import com.calravel.model.rbm.data.Station;
import com.calravel.player.legacy.AudioServiceStatus;
import com.calravel.player.legacy.PlayerListener;
import com.calravel.pra.nowplaying.service.producers.NpEventProducer;
import com.calravel.pra.nowplaying.service.producers.icy.IcyMetaDataEventProducer;
import com.calravel.pra.nowplaying.service.producers.scheduler.ScheduledEventProducer;
import com.calravel.pra.player.service.IAudioService;

import java.util.Map;

import org.threeten.bp.Duration;

public class NpService {

	/**
	 * The resource is read once, on the first get, and the result is reused; a value of 10 gives a
	 * 10-minute threshold.
	 */
	public static final Supplier<Duration> THRESHOLD = Suppliers.memoize(() ->
			Duration.ofMinutes(Res.intg(R.integer.nowplaying__expiration_threshold_minutes)));

	/**
	 * Keyed by Station, so lookups depend on Station's equals and hashCode.
	 */
	private final Map<Station, NpEventProducer> schedulers = Maps.hashMapGen(NpService::createEventProducer);

	public final Hacks hacks = new Hacks();


	public NpService() {
	}


	public final class Hacks {

		public final SnapshotLoadingOpt snapshotLoading = new SnapshotLoadingOpt();

		public final class SnapshotLoadingOpt {

			@Nullable
			private Station lastShownStation;
			private boolean started;


			private final PlayerListener playerListener = new PlayerListener() {
				// Completes a deferred stop. The listener stays registered until the next
				// startStation or stopLastStation removes it.
				@Override
				public void onStatusUpdated(AudioServiceStatus status, long timeMsec) {
					if (status == AudioServiceStatus.STOPPED) {
						if (started && lastShownStation != null) {
							stop(lastShownStation);
							started = false;
						}
					}
				}

				@Override
				public void onBufferingUpdate(int perc) {}

				@Override
				public void onCompletion() {}

				@Override
				public void onError(@Nullable Object o) {}
			};


			public void startStation(Station station) {
				// Removes the deferred-stop listener first, so a pending STOPPED event cannot stop
				// the newly shown station. Stations are compared by reference, and restarting the
				// same started station does nothing.
				App.getAudioService().removePlayerListener(playerListener);
				if (lastShownStation == station && started) {
					return;
				}
				if (lastShownStation != null) {
					stop(lastShownStation);
				}
				start(station);
				started = true;
				lastShownStation = station;
			}

			/**
			 * Stops the last shown station, or defers stopping until live playback stops.
			 */
			public void stopLastStation() {
				IAudioService audioService = App.getAudioService();
				boolean isLivePlaying = audioService.isLiveMode() && audioService.isPlaying();
				if (lastShownStation != null) {
					// Removing before adding keeps the listener registered only once when this is
					// called repeatedly during live play.
					if (isLivePlaying) {
						App.getAudioService().removePlayerListener(playerListener);
						App.getAudioService().addPlayerListener(playerListener);
					} else {
						stop(lastShownStation);
						App.getAudioService().removePlayerListener(playerListener);
						started = false;
					}
				}
			}
		}
	}


	public void start(Station station) {
		// A station seen for the first time gets a producer created here, even on stop.
		schedulers.get(station).start();
	}


	public void stop(Station station) {
		schedulers.get(station).stop();
	}


	private static NpEventProducer createEventProducer(Station station) {
		// Only stations that display live-stream content get a real producer: ICY metadata gets
		// the ICY producer and any other format the scheduled one. All other stations share EMPTY.
		if (station.isDisplayLiveStreamContent()) {
			switch (station.getDisplayLiveStreamFormat()) {
				case ICY_METADATA:
					return new IcyMetaDataEventProducer(station);
				default:
					return new ScheduledEventProducer(station);
			}
		} else {
			return NpEventProducer.EMPTY;
		}
	}
}
