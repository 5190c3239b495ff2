/*
 * A session listener fixed to CastSession that adds two higher-level events, onConnected and
 * onDisconnected, and redeclares the session callbacks with CastSession parameters.
 * RemoteCastSessionListener$_CC holds the default mapping from those callbacks to the two events.
 */
package com.calravel.player.remote.cast;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

public interface RemoteCastSessionListener extends SessionManagerListener<CastSession> {
    void onConnected(CastSession castSession);
    void onDisconnected(CastSession castSession);
    void onSessionEnded(CastSession castSession, int error);
    void onSessionEnding(CastSession castSession);
    void onSessionResumeFailed(CastSession castSession, int error);
    void onSessionResumed(CastSession castSession, boolean wasSuspended);
    void onSessionResuming(CastSession castSession, String sessionId);
    void onSessionStartFailed(CastSession castSession, int error);
    void onSessionStarted(CastSession castSession, String sessionId);
    void onSessionStarting(CastSession castSession);
    void onSessionSuspended(CastSession castSession, int reason);
}
