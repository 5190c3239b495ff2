/*
 * Static helpers give a CastSessionManagerListener its session callbacks, with the listener
 * instance passed in explicitly. Each overload taking a generic Session casts it to CastSession
 * and forwards it to the instance's typed overload. The typed overloads reduce the Cast session
 * lifecycle to two events. Started and resumed call onConnected. Start-failed, resume-failed and
 * ended call onDisconnected with their int reason. Starting, resuming, ending and suspended do
 * nothing.
 */
package com.calravel.player.remote.cast;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;

public final class CastSessionManagerListener$_CC {

    /**
     * Each generic overload only casts and forwards. A Session of any class other than CastSession
     * fails the cast with ClassCastException. SbtPlayerRemoteCast registers with
     * CastSession.class, so only cast sessions reach it.
     */
    public static void $default$onSessionEnded(CastSessionManagerListener instance, Session session, int i) {
        instance.onSessionEnded((CastSession) session, i);
    }

    public static void $default$onSessionEnding(CastSessionManagerListener instance, Session session) {
        instance.onSessionEnding((CastSession) session);
    }

    public static void $default$onSessionResumeFailed(CastSessionManagerListener instance, Session session, int i) {
        instance.onSessionResumeFailed((CastSession) session, i);
    }

    public static void $default$onSessionResumed(CastSessionManagerListener instance, Session session, boolean b) {
        instance.onSessionResumed((CastSession) session, b);
    }

    public static void $default$onSessionResuming(CastSessionManagerListener instance, Session session, String s) {
        instance.onSessionResuming((CastSession) session, s);
    }

    public static void $default$onSessionStartFailed(CastSessionManagerListener instance, Session session, int i) {
        instance.onSessionStartFailed((CastSession) session, i);
    }

    public static void $default$onSessionStarted(CastSessionManagerListener instance, Session session, String s) {
        instance.onSessionStarted((CastSession) session, s);
    }

    public static void $default$onSessionStarting(CastSessionManagerListener instance, Session session) {
        instance.onSessionStarting((CastSession) session);
    }

    public static void $default$onSessionSuspended(CastSessionManagerListener instance, Session session, int i) {
        instance.onSessionSuspended((CastSession) session, i);
    }

    /**
     * A start and a resume both count as connected, and the session id string is dropped.
     */
    public static void $default$onSessionStarted(CastSessionManagerListener instance, CastSession session, String s) {
        instance.onConnected(session);
    }

    /**
     * Failing to start, failing to resume and ending normally all look the same to the listener:
     * onDisconnected with the int passed through as the reason.
     */
    public static void $default$onSessionStartFailed(CastSessionManagerListener instance, CastSession session, int i) {
        instance.onDisconnected(session, i);
    }

    public static void $default$onSessionResumed(CastSessionManagerListener instance, CastSession session, boolean b) {
        instance.onConnected(session);
    }

    public static void $default$onSessionResumeFailed(CastSessionManagerListener instance, CastSession session, int i) {
        instance.onDisconnected(session, i);
    }

    public static void $default$onSessionEnded(CastSessionManagerListener instance, CastSession session, int i) {
        instance.onDisconnected(session, i);
    }

    @SuppressWarnings("EmptyMethod")
    public static void $default$onSessionStarting(CastSessionManagerListener instance, CastSession session) {
    }

    @SuppressWarnings("EmptyMethod")
    public static void $default$onSessionResuming(CastSessionManagerListener instance, CastSession session, String s) {
    }

    @SuppressWarnings("EmptyMethod")
    public static void $default$onSessionEnding(CastSessionManagerListener instance, CastSession session) {
    }

    /**
     * A suspension fires neither hook, so listeners hear nothing until the session resumes, fails
     * to resume or ends.
     */
    @SuppressWarnings("EmptyMethod")
    public static void $default$onSessionSuspended(CastSessionManagerListener instance, CastSession session, int i) {
    }

}
