/*
 * Bridges broadcast intents to a player presenter: the two PendingIntents it creates fire actions
 * that its inner receivers turn into toggle and stop calls on the presenter. register should come
 * before unregister and the two should be paired, since unregistering a receiver that is not
 * registered throws IllegalArgumentException. Each instance creates its receivers once, so
 * register and unregister act on the same objects.
 */
package com.calravel.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calravel.App;
import com.calravel.pra.player.Player;

public class BroadcastCommunicator {

	private static final String ACTION_PLAYER_PLAY_PAUSE = App.keys.action("player.PLAY_PAUSE");
	private static final String ACTION_PLAYER_STOP = App.keys.action("player.STOP");
	
	private final BroadcastReceiver mPlayPauseReceiver = new PlayPauseReceiver();
	private final BroadcastReceiver mStopReceiver = new StopReceiver();

	private final Context mContext;
	private final Player.Presenter mPresenter;

	public BroadcastCommunicator(Context context, Player.Presenter presenter) {
		
		mContext = context;
		mPresenter = presenter;
	}

	public void register() {
		mContext.registerReceiver(mPlayPauseReceiver, new IntentFilter(ACTION_PLAYER_PLAY_PAUSE));
		mContext.registerReceiver(mStopReceiver, new IntentFilter(ACTION_PLAYER_STOP));
	}

	public void unregister() {
		mContext.unregisterReceiver(mPlayPauseReceiver);
		mContext.unregisterReceiver(mStopReceiver);
	}

	/**
	 * Request code and flags are both 0; the two PendingIntents stay distinct because their
	 * intents carry different actions.
	 */
	public PendingIntent createPlayPauseIntent() {
		Intent intent = new Intent(ACTION_PLAYER_PLAY_PAUSE);
		return PendingIntent.getBroadcast(mContext, 0, intent, 0);
	}

	public PendingIntent createStopIntent() {
		Intent intent = new Intent(ACTION_PLAYER_STOP);
		return PendingIntent.getBroadcast(mContext, 0, intent, 0);
	}

	/**
	 * A non-static inner class so it can reach mPresenter; it ignores the intent's content.
	 */
	private class PlayPauseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			mPresenter.doTogglePlayPause();
		}
	}

	private class StopReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			mPresenter.doStop();
		}
	}
}
