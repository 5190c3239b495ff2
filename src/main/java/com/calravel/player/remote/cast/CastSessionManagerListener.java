/*
 * Reduces the Cast framework's session callbacks to two. Started and resumed sessions report
 * onConnected, while a failed start, a failed resume and an ended session report onDisconnected
 * with the framework's error code as the reason. The in-progress callbacks (starting, resuming,
 * ending, suspended) are empty defaults, so an implementer writes only the two abstract methods.
 */
package com.calravel.player.remote.cast;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

/** A Cast session listener that is only told when a session is connected (started or resumed) and when it ends. */
public interface CastSessionManagerListener extends SessionManagerListener<CastSession> {

    void onConnected(CastSession castSession);

    /**
     * The reason is the error code the framework passed to onSessionStartFailed,
     * onSessionResumeFailed or onSessionEnded.
     */
    void onDisconnected(CastSession castSession, int reason);

    @Override
    default void onSessionStarted(CastSession session, String sessionId) {
        onConnected(session);
    }

    @Override
    default void onSessionStartFailed(CastSession session, int error) {
        onDisconnected(session, error);
    }

    @Override
    default void onSessionResumed(CastSession session, boolean wasSuspended) {
        onConnected(session);
    }

    @Override
    default void onSessionResumeFailed(CastSession session, int error) {
        onDisconnected(session, error);
    }

    @Override
    default void onSessionEnded(CastSession session, int error) {
        onDisconnected(session, error);
    }

    @Override
    default void onSessionStarting(CastSession session) {
    }

    @Override
    default void onSessionResuming(CastSession session, String sessionId) {
    }

    @Override
    default void onSessionEnding(CastSession session) {
    }

    /**
     * Suspension reports nothing, so a suspended session sends no onDisconnected; the next call is
     * onConnected on resume or onDisconnected on end or failure.
     */
    @Override
    default void onSessionSuspended(CastSession session, int reason) {
    }
}
