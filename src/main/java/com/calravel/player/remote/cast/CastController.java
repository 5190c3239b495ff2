/*
 * Drives playback on a Google Cast receiver through the RemotePlayer interface. Each control or
 * query looks up the current session's RemoteMediaClient at call time; when there is none, it does
 * nothing or returns 0 or false. The session listener is attached only while the app is in the
 * foreground. A session start or resume reaches onConnected, which moves a playing local track to
 * the receiver or re-attaches the status callback. RemoteListener turns receiver status changes
 * into play, pause, stop and buffering events.
 */
package com.calravel.player.remote.cast;

import android.app.Application;
import android.util.Log;

import androidx.annotation.Nullable;

import com.solvevia.lang.LangUtils;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.AppVisibilityListener;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastController
        extends RemotePlayer
        implements AppVisibilityListener, RemoteCastSessionListener {
	
	private static void log(String message) {
		if (message != null) {
			Log.d(TAG, message);
		}
	}
	
	private static final String TAG = "CastController";
	
	/**
	 * Shared Cast context. The constructor registers this object for app visibility, which in turn
	 * adds and removes the session listener.
	 */
	private final CastContext mCastContext;
	private final RemoteMediaClient.Callback mListener;
	/**
	 * Start offset passed to MediaLoadOptions in start() and returned by getPosition.
	 */
	private int mPosition;
	
	public CastController(Application application) {
		mCastContext = CastContext.getSharedInstance(application);
		mCastContext.addAppVisibilityListener(this);
		mListener = new RemoteListener();
	}
	
	@Override
	public void setUserAgent(@Nullable String userAgent) {
		log("setUserAgent");
	}
	
	@Nullable
	@Override
	public String getUserAgent() {
		return null;
	}
	
	@Override
	public void initialize(boolean showLogs, boolean clearBufferOnTimeout) {
		log("initialize");
	}
	
	/**
	 * Only stores the URL on hacks; nothing is sent to the receiver until start().
	 */
	@Override
	public void setMediaSource(String mResourceUrl) {
		log("setMediaSource:" + mResourceUrl);
		this.hacks.mResourceUrl = mResourceUrl;
	}
	
	@Override
	public void setPosition(int position) {
	}
	
	@Override
	public int getBufferDuration() {
		return 0;
	}
	
	@Override
	public long getTimeToLive() {
		return 0;
	}
	
	/**
	 * Loads the media described by info with autoplay, using the stored position only when info
	 * reports a nonzero duration. mListener is unregistered before it is registered, so repeated
	 * start() calls do not add it again on top of an earlier registration.
	 */
	@Override
	public void start() {
		RemoteMediaClient rmc = getRemoteMediaClient();
		if (rmc == null) {
			return;
		}
		MediaLoadOptions.Builder mediaLoadOptionsBuilder = new MediaLoadOptions.Builder().setAutoplay(true);
		if (LangUtils.longValue(info.duration()) != 0) {
			mediaLoadOptionsBuilder.setPlayPosition(mPosition);
		}
		MediaLoadOptions mediaLoadOptions = mediaLoadOptionsBuilder.build();
		MediaInfo mediaInfo = info.buildCastMediaInfo();
		rmc.unregisterCallback(mListener);
		rmc.registerCallback(mListener);
		rmc.load(mediaInfo, mediaLoadOptions);
	}
	
	@Override
	public boolean isConnected() {

		CastSession castSession = this.mCastContext.getSessionManager().getCurrentCastSession();
		return castSession != null && castSession.isConnected();
	}
	
	@Override
	public boolean isStarted() {
		RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
		if (remoteMediaClient == null) {
			return false;
		}
		return remoteMediaClient.getMediaStatus() != null;
	}
	
	/**
	 * Always reloads the media through start() instead of resuming the receiver's current item.
	 */
	@Override
	public void play() {
		setPlayWhenReady(true);
		this.start();
	}
	
	@Override
	public void pause() {
		setPlayWhenReady(false);
		RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
		if (remoteMediaClient == null) {
			return;
		}
		remoteMediaClient.pause();
	}
	
	@Override
	public void resume() {
		setPlayWhenReady(true);
		RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
		if (remoteMediaClient == null) {
			return;
		}
		// A paused receiver simply resumes. In any other state the media is loaded afresh, but
		// only if LangUtils.isNotEmpty accepts info.url.
		if (remoteMediaClient.getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED) {
			remoteMediaClient.play();
		} else {
			if (LangUtils.isNotEmpty(info.url)) {
				this.start();
			}
		}
	}
	
	@Override
	public void stop() {
		setPlayWhenReady(false);
		RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
		if (remoteMediaClient == null) {
			return;
		}
		remoteMediaClient.stop();
	}
	
	@Override
	public void next() {
		log("next");
	}
	
	@Override
	public void prev() {
		log("prev");
	}
	
	@Override
	public void seekTo(int seconds) {
		log("seekTo: " + seconds);
		RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
		if (remoteMediaClient == null) {
			return;
		}
		// The receiver takes milliseconds, so seekTo(90) seeks to 90000 ms.
		remoteMediaClient.seek(seconds * 1000L);
	}
	
	@Override
	public int getPosition() {
		return this.mPosition;
	}
	
	@Override
	public int getDuration() {
		RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
		if (remoteMediaClient == null) {
			return 0;
		}
		long streamDuration = remoteMediaClient.getStreamDuration();
		// Converts milliseconds to whole seconds by truncation, so 125999 ms gives 125.
		return (int) (streamDuration / 1000);
	}
	
	@Override
	public boolean isPlaying() {
		RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
		if (remoteMediaClient == null) {
			return false;
		}
		return remoteMediaClient.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING;
	}
	
	@Override
	public boolean isPaused() {
		RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
		if (remoteMediaClient == null) {
			return false;
		}
		return remoteMediaClient.getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED;
	}
	
	/**
	 * Session events reach this object only between entering the foreground and entering the
	 * background.
	 */
	@Override
	public void onAppEnteredForeground() {
		mCastContext.getSessionManager().addSessionManagerListener(this, CastSession.class);
	}
	
	@Override
	public void onAppEnteredBackground() {
		mCastContext.getSessionManager().removeSessionManagerListener(this, CastSession.class);
	}
	
	/**
	 * Reached from a session start or resume. If the local player is playing, its position is
	 * read, local playback is stopped and hacks.playAudioRemote() continues on the receiver.
	 * Otherwise only the status callback is re-attached, so state changes from the new session
	 * reach RemoteListener.
	 */
	@Override
	public void onConnected(CastSession castSession) {
		if (this.hacks.localAudioPlayerImpl != null && this.hacks.localAudioPlayerImpl.isPlaying()) {
			int position = this.hacks.localAudioPlayerImpl.getPosition();
			setPosition(position);
			this.hacks.localAudioPlayerImpl.stop();
			this.hacks.playAudioRemote();
		} else {
			RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
			if (remoteMediaClient != null) {
				remoteMediaClient.unregisterCallback(mListener);
				remoteMediaClient.registerCallback(mListener);
			}
		}
	}
	
	/**
	 * Ended, start-failed and resume-failed sessions all arrive here and cause no action.
	 */
	@Override
	public void onDisconnected(CastSession castSession) {
	
	}
	
	/**
	 * Each session callback delegates to the matching helper in RemoteCastSessionListener$_CC,
	 * which decides whether the event means connected, disconnected or nothing.
	 */
	@Override
	public void onSessionEnded(CastSession castSession, int error) {
		RemoteCastSessionListener$_CC.$default$onSessionEnded(this, castSession, error);
	}
	
	@Override
	public void onSessionEnding(CastSession castSession) {
		RemoteCastSessionListener$_CC.$default$onSessionEnding(this, castSession);
	}
	
	@Override
	public void onSessionResumeFailed(CastSession castSession, int error) {
		RemoteCastSessionListener$_CC.$default$onSessionResumeFailed(this, castSession, error);
	}
	
	@Override
	public void onSessionResumed(CastSession castSession, boolean wasSuspended) {
		RemoteCastSessionListener$_CC.$default$onSessionResumed(this, castSession, wasSuspended);
	}
	
	@Override
	public void onSessionResuming(CastSession castSession, String sessionId) {
		RemoteCastSessionListener$_CC.$default$onSessionResuming(this, castSession, sessionId);
	}
	
	@Override
	public void onSessionStartFailed(CastSession castSession, int error) {
		RemoteCastSessionListener$_CC.$default$onSessionStartFailed(this, castSession, error);
	}
	
	@Override
	public void onSessionStarted(CastSession castSession, String sessionId) {
		RemoteCastSessionListener$_CC.$default$onSessionStarted(this, castSession, sessionId);
	}
	
	@Override
	public void onSessionStarting(CastSession castSession) {
		RemoteCastSessionListener$_CC.$default$onSessionStarting(this, castSession);
	}
	
	@Override
	public void onSessionSuspended(CastSession castSession, int reason) {
		RemoteCastSessionListener$_CC.$default$onSessionSuspended(this, castSession, reason);
	}
	
	private class RemoteListener extends RemoteMediaClient.Callback {
		
		@Override
		public void onStatusUpdated() {
			log("#onStatusUpdated");
			RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
			if (remoteMediaClient == null) {
				Log.wtf(TAG, "Handling status update from RemoteMediaClient which is null?");
				return;
			}
			
			// Maps the receiver's player state to listener events. Only IDLE with a cancel,
			// finish, interrupt or error reason counts as a stop.
			switch (remoteMediaClient.getPlayerState()) {
				case MediaStatus.PLAYER_STATE_PLAYING:
					fireOnPlay();
					break;
				case MediaStatus.PLAYER_STATE_IDLE:
					switch (remoteMediaClient.getIdleReason()) {
						case MediaStatus.IDLE_REASON_CANCELED:
						case MediaStatus.IDLE_REASON_FINISHED:
						case MediaStatus.IDLE_REASON_INTERRUPTED:
						case MediaStatus.IDLE_REASON_ERROR:
							fireOnStop();
							break;
						case MediaStatus.IDLE_REASON_NONE:
							//RemoteMediaClient doc: RemoteMediaClient#IDLE_REASON_NONE: No other reason; this is the "normal" idle state
						default:
							break;
					}
					break;
				case MediaStatus.PLAYER_STATE_PAUSED:
					fireOnPause();
					break;
				// BUFFERING reports 0 percent and then falls through to the shared break.
				case MediaStatus.PLAYER_STATE_BUFFERING:
					fireOnBufferingUpdate(0); // todo: set actual percent
				case MediaStatus.PLAYER_STATE_LOADING:
				case MediaStatus.PLAYER_STATE_UNKNOWN:
					break;
			}
		}
	}
	
	@Nullable
	private RemoteMediaClient getRemoteMediaClient() {
		CastSession castSession = this.mCastContext.getSessionManager().getCurrentCastSession();
		if (castSession == null) {
			return null;
		}
		return castSession.getRemoteMediaClient();
	}
}
