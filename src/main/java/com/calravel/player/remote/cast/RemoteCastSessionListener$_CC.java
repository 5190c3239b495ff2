/*
 * Static helpers that give RemoteCastSessionListener its session behaviour. The overloads taking a
 * Session cast it to CastSession, which throws ClassCastException for any other session type, and
 * then call the listener's own CastSession method. The overloads taking a CastSession hold the
 * mapping: started and resumed call onConnected; ended, start-failed and resume-failed call
 * onDisconnected; starting, resuming, ending and suspended do nothing.
 */
package com.calravel.player.remote.cast;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;

public final class RemoteCastSessionListener$_CC {
	/**
	 * Java picks the CastSession overloads when the argument's static type is CastSession, as in
	 * CastController. Calling a Session overload from the listener's own CastSession method would
	 * call that method again and recurse without end.
	 */
	public static void $default$onSessionEnding(RemoteCastSessionListener remoteCastSessionListener, Session session) {
		remoteCastSessionListener.onSessionEnding((CastSession) session);
	}
	
	public static void $default$onSessionResumed(RemoteCastSessionListener remoteCastSessionListener, Session session, boolean z) {
		remoteCastSessionListener.onSessionResumed((CastSession) session, z);
	}
	
	public static void $default$onSessionResumeFailed(RemoteCastSessionListener remoteCastSessionListener, Session session, int i) {
		remoteCastSessionListener.onSessionResumeFailed((CastSession) session, i);
	}
	
	public static void $default$onSessionSuspended(RemoteCastSessionListener remoteCastSessionListener, Session session, int i) {
		remoteCastSessionListener.onSessionSuspended((CastSession) session, i);
	}
	
	public static void $default$onSessionEnded(RemoteCastSessionListener remoteCastSessionListener, Session session, int i) {
		remoteCastSessionListener.onSessionEnded((CastSession) session, i);
	}
	
	public static void $default$onSessionResuming(RemoteCastSessionListener remoteCastSessionListener, Session session, String str) {
		remoteCastSessionListener.onSessionResuming((CastSession) session, str);
	}
	
	public static void $default$onSessionStarting(RemoteCastSessionListener remoteCastSessionListener, Session session) {
		remoteCastSessionListener.onSessionStarting((CastSession) session);
	}
	
	public static void $default$onSessionStarted(RemoteCastSessionListener remoteCastSessionListener, Session session, String str) {
		remoteCastSessionListener.onSessionStarted((CastSession) session, str);
	}
	
	public static void $default$onSessionStartFailed(RemoteCastSessionListener remoteCastSessionListener, Session session, int i) {
		remoteCastSessionListener.onSessionStartFailed((CastSession) session, i);
	}
	
	/**
	 * Ending, suspending, resuming and starting all have empty bodies, so they produce no connect
	 * or disconnect call.
	 */
	public static void $default$onSessionEnding(RemoteCastSessionListener remoteCastSessionListener, CastSession castSession) {
	}
	
	/**
	 * A resumed session counts as connected whether or not it was suspended; the flag is ignored.
	 */
	public static void $default$onSessionResumed(RemoteCastSessionListener remoteCastSessionListener, CastSession castSession, boolean z) {
		remoteCastSessionListener.onConnected(castSession);
	}
	
	public static void $default$onSessionResumeFailed(RemoteCastSessionListener remoteCastSessionListener, CastSession castSession, int i) {
		remoteCastSessionListener.onDisconnected(castSession);
	}
	
	public static void $default$onSessionSuspended(RemoteCastSessionListener remoteCastSessionListener, CastSession castSession, int i) {
	}
	
	/**
	 * The error code is ignored, so any ended session is reported as a disconnect.
	 */
	public static void $default$onSessionEnded(RemoteCastSessionListener remoteCastSessionListener, CastSession castSession, int i) {
		remoteCastSessionListener.onDisconnected(castSession);
	}
	
	public static void $default$onSessionResuming(RemoteCastSessionListener remoteCastSessionListener, CastSession castSession, String str) {
	}
	
	public static void $default$onSessionStarting(RemoteCastSessionListener remoteCastSessionListener, CastSession castSession) {
	}
	
	/**
	 * The session id is not passed on; only the session reaches onConnected.
	 */
	public static void $default$onSessionStarted(RemoteCastSessionListener remoteCastSessionListener, CastSession castSession, String str) {
		remoteCastSessionListener.onConnected(castSession);
	}
	
	public static void $default$onSessionStartFailed(RemoteCastSessionListener remoteCastSessionListener, CastSession castSession, int i) {
		remoteCastSessionListener.onDisconnected(castSession);
	}
}
