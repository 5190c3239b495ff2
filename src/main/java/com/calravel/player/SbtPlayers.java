package com.calravel.player;

import com.calravel.commons.android.app.BaseApp;
import com.calravel.player.local.SbtPlayerLocal;
import com.calravel.player.remote.SbtPlayerRemoteContext;

public final class SbtPlayers {

	private SbtPlayers() {
	}

	/** The player of this device. */
	public static SbtPlayerLocal create() {
		return new SbtPlayerLocal(BaseApp.getInstance());
	}

	/** The remote player; the one of no device while Cast is off ({@link ConfigGlobal#useCastRemoteFlag}). */
	public static SbtPlayerRemoteContext castOrEmpty() {
		return SbtPlayerRemoteContext.EMPTY;
	}
}
