package com.calravel.player;

import com.calravel.commons.android.app.BaseApp;
import com.calravel.player.local.SbtPlayerLocal;
import com.calravel.player.remote.SbtPlayerRemoteContext;
import com.calravel.player.remote.cast.CastHelper;
import com.calravel.player.remote.cast.SbtPlayerRemoteCast;

public final class SbtPlayers {

	private SbtPlayers() {
	}

	/** The player of this device. */
	public static SbtPlayerLocal create() {
		// Each call makes a new player bound to the application context.
		return new SbtPlayerLocal(BaseApp.getInstance());
	}

	/** The Cast device player, or the player of no device while Cast is off ({@link ConfigGlobal#useCastRemoteFlag}) or unavailable. */
	public static SbtPlayerRemoteContext castOrEmpty() {
		// The flag is checked first, so Cast is never queried while it is off. A missing Cast
		// context also yields EMPTY.
		if (!SbtPlayer.GLOBAL_CONFIG.useCastRemoteFlag || !CastHelper.isCastOk()) {
			return SbtPlayerRemoteContext.EMPTY;
		}
		return CastHelper.getCastContext(BaseApp.getInstance())
				.map(castContext -> new SbtPlayerRemoteContext(new SbtPlayerRemoteCast(castContext)))
				.orElse(SbtPlayerRemoteContext.EMPTY);
	}
}
