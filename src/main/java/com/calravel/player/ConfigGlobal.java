package com.calravel.player;

import android.content.Context;

import com.calravel.commons.func.Function;
import com.calravel.player.local.SbtPlayerExo;
import com.calravel.player.local.SbtPlayerExoAudioLive;

/** Settings shared by every player ({@link SbtPlayer#GLOBAL_CONFIG}). */
public final class ConfigGlobal {

	/** Live streams played by ExoPlayer straight from the network (ICY metadata read in passing). */
	public static final Function<Context, SbtPlayer> EXO_PLAYER_FACTORY = context -> new SbtPlayerExo(context);

	/** Live streams read into a ring buffer first, so that they can be paused and rewound. */
	public static final Function<Context, SbtPlayer> SBT_PLAYER_FACTORY = context -> new SbtPlayerExoAudioLive();

	/** As {@link #SBT_PLAYER_FACTORY}, with the ExoPlayer buffer of {@link Config}. */
	public static final Function<Context, SbtPlayer> SBT_PLAYER_TWEAKED_FACTORY =
			context -> new SbtPlayerExoAudioLive(new Config.Builder().build());

	/** Creates the player of live audio items. */
	public Function<Context, SbtPlayer> sbtPlayerFactoryForLive = SBT_PLAYER_FACTORY;

	/** Whether playback may move to a Cast device. */
	public boolean useCastRemoteFlag;

	private String youtubeDevKey = "";
	/**
	 * This is null until set.
	 */
	private String userAgent;

	public String getYoutubeDevKey() {
		return youtubeDevKey;
	}

	public void setYoutubeDevKey(String youtubeDevKey) {
		this.youtubeDevKey = youtubeDevKey;
	}

	public String getUserAgent() {
		return userAgent;
	}

	/**
	 * Each media source reads this when it is built, so a change applies from the next prepared
	 * item on.
	 */
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
}
