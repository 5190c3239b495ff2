package com.calravel.player;

import android.view.ViewGroup;

import com.calravel.player.stream.icy.IcyReader;

/**
 * A player of {@link SbtMediaSource}s: local (live streams, on-demand audio, video) or remote (Cast).
 */
public interface SbtPlayer {

	/** Player that plays nothing; stands where no player is set. */
	SbtPlayer EMPTY = new Empty();

	/**
	 * One mutable instance is shared by all players, so a change is seen by every player.
	 */
	ConfigGlobal GLOBAL_CONFIG = new ConfigGlobal();

	/** View tag (on the video container) holding the {@link android.view.View.OnClickListener} of the container. */
	int VIEW_TAG_CONTAINER_LISTENER = R.id.sbt_player_tag_container_listener;

	/** View tag (on the video container) holding the view shown above the video (cast and share icons). */
	int VIEW_TAG_TOP_PANEL_VIEW = R.id.sbt_player_tag_top_panel_view;

	/**
	 * Playback starts from the source's first item.
	 */
	void prepare(SbtMediaSource mediaSource);

	void prepare(SbtMediaSource mediaSource, int itemIndex);

	SbtMediaSource getMediaSource();

	int getCurrentItemIndex();

	PlaybackState getPlaybackState();

	boolean isPlayWhenReady();

	void setPlayWhenReady(boolean playWhenReady);

	void stop();

	void next();

	void previous();

	void seekToItem(int itemIndex);

	void seekTo(long position);

	long getPosition();

	long getDuration();

	int getLoadingPercentage();

	long getBufferDuration();

	long getTimeToLive();

	void addPlayerListener(Listener listener);

	void removePlayerListener(Listener listener);

	void setIcyMetaDataListener(IcyReader.OnMetadataListener listener);

	void setDataTransferListener(OnLowPlayingSpeedListener listener);

	void setUseController(boolean useController);

	void setVisualOutContainer(ViewGroup visualOutContainer);

	/**
	 * This is true while PREPARING and ENDED too, not only while playing.
	 */
	default boolean isStarted() {
		return getPlaybackState() != PlaybackState.IDLE;
	}

	/**
	 * A player buffering with play-when-ready on is neither playing nor paused.
	 */
	default boolean isPlaying() {
		return getPlaybackState() == PlaybackState.READY && isPlayWhenReady();
	}

	default boolean isPaused() {
		return getPlaybackState() == PlaybackState.READY && !isPlayWhenReady();
	}

	enum PlaybackState {
		/** Nothing prepared. */
		IDLE,
		/** Source is being resolved or buffered. */
		PREPARING,
		/** Playing, or paused when play-when-ready is off. */
		READY,
		/** Playback finished or failed. */
		ENDED
	}

	interface Listener {

		default void onPlayerStateChanged(PlaybackState playbackState, boolean isPlayWhenReady) {
		}

		/** The player moved to item {@code index} of {@code source} (first item included). */
		default void onItemTransition(SbtMediaSource source, SbtMediaItem mediaItem, int index) {
		}

		default void onError(SbtPlayerException playbackException) {
		}

		default void onAdEvent(AdEvent adEvent) {
		}

		default void onLoadingChanged(boolean isLoading) {
		}
	}

	interface OnLowPlayingSpeedListener {
		void onLowPlayingSpeed();
	}

	final class AdEvent {

		public enum AdType {PRE, MID, POST}

		public enum EventType {START, SKIP, CLICK, COMPLETE}

		public final AdType adType;
		public final EventType eventType;

		public AdEvent(AdType adType, EventType eventType) {
			this.adType = adType;
			this.eventType = eventType;
		}
	}

	/**
	 * This is stateless, so one shared instance serves everywhere. Queries return neutral values:
	 * index -1, IDLE, 0 for times and percentage. Commands do nothing.
	 */
	final class Empty implements SbtPlayer {

		/**
		 * The private constructor keeps EMPTY the only instance.
		 */
		private Empty() {
		}

		@Override public void prepare(SbtMediaSource mediaSource) { }
		@Override public void prepare(SbtMediaSource mediaSource, int itemIndex) { }
		@Override public SbtMediaSource getMediaSource() { return null; }
		@Override public int getCurrentItemIndex() { return -1; }
		@Override public PlaybackState getPlaybackState() { return PlaybackState.IDLE; }
		@Override public boolean isPlayWhenReady() { return false; }
		@Override public void setPlayWhenReady(boolean playWhenReady) { }
		@Override public void stop() { }
		@Override public void next() { }
		@Override public void previous() { }
		@Override public void seekToItem(int itemIndex) { }
		@Override public void seekTo(long position) { }
		@Override public long getPosition() { return 0; }
		@Override public long getDuration() { return 0; }
		@Override public int getLoadingPercentage() { return 0; }
		@Override public long getBufferDuration() { return 0; }
		@Override public long getTimeToLive() { return 0; }
		@Override public void addPlayerListener(Listener listener) { }
		@Override public void removePlayerListener(Listener listener) { }
		@Override public void setIcyMetaDataListener(IcyReader.OnMetadataListener listener) { }
		@Override public void setDataTransferListener(OnLowPlayingSpeedListener listener) { }
		@Override public void setUseController(boolean useController) { }
		@Override public void setVisualOutContainer(ViewGroup visualOutContainer) { }
	}
}
