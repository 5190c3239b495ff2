package com.calravel.utils;

import android.util.Log;

import androidx.annotation.NonNull;

/**
 * Wraps android.util.Log and drops messages below a level fixed at class load. Release keeps WARN
 * and above; DEBUG set keeps everything.
 */
public final class LogUtils {
    private static final boolean DEBUG = false;

    private static final int DEBUG_LEVEL = Log.VERBOSE;
    private static final int RELEASE_LEVEL = Log.WARN;

    /**
     * Computed once, so a disabled call costs only a boolean check.
     */
    private static final boolean V = isAllowed(Log.VERBOSE);
    private static final boolean D = isAllowed(Log.DEBUG);
    private static final boolean I = isAllowed(Log.INFO);
    private static final boolean W = isAllowed(Log.WARN);
    private static final boolean E = isAllowed(Log.ERROR);

    private static boolean isAllowed(int level) {
        if (DEBUG) {
            return level >= DEBUG_LEVEL;
        } else {
            return level >= RELEASE_LEVEL;
        }
    }

    private static String fmt(String message) {
        // A null message is logged as the text "null".
        return message == null ? "null" : message;
    }

    /**
     * Send a {@link Log#VERBOSE} log message.
     */
    public static void v(String tag, String message) {
        if (V) Log.v(tag, fmt(message));
    }

    /**
     * Send a {@link Log#DEBUG} log message.
     */
    public static void d(String tag, String message) {
        if (D) Log.d(tag, fmt(message));
    }

    /**
     * Send an {@link Log#INFO} log message.
     */
    public static void i(String tag, String message) {
        if (I) Log.i(tag, fmt(message));
    }

    /**
     * Sends an INFO message with the exception.
     */
    public static void i(String tag, String message, Throwable throwable) {
        if (I) Log.i(tag, fmt(message), throwable);
    }

    /**
     * Send a {@link Log#WARN} log message.
     */
    public static void w(String tag, String message) {
        if (W) Log.w(tag, fmt(message));
    }

    /**
     * Send a {@link Log#WARN} log message and log the exception.
     */
    public static void w(String tag, Throwable throwable) {
        if (W) Log.w(tag, throwable);
    }

    /**
     * Send a {@link Log#WARN} log message and log the exception.
     */
    public static void w(String tag, String message, Throwable throwable) {
        if (W) Log.w(tag, fmt(message), throwable);
    }

    /**
     * Send an {@link Log#ERROR} log message.
     */
    public static void e(String tag, String message) {
        if (E) Log.e(tag, fmt(message));
    }

    /**
     * Send a {@link Log#ERROR} log message and log the exception.
     */
    public static void e(String tag, String message, Throwable throwable) {
        if (E) Log.e(tag, fmt(message), throwable);
    }

    /**
     * Prefixes each message with "[id] " so the lines of one object can be told apart, e.g.
     * "[1b6d3586] started".
     */
    public static class Logger {

        public final String tag;
        public final String id;

        private final String mLogPrefix;

        public static Logger create(Object o) {
            // The tag is the object's simple class name, which is empty for an anonymous class.
            return new Logger(o.getClass().getSimpleName(), hexIdOf(o));
        }

        public static Logger create(String tag, Object o) {
            return new Logger(tag, hexIdOf(o));
        }

        public static Logger create(String tag, Object o, String withId) {
            // The given id comes first, e.g. "player" gives the id "player:1b6d3586".
            return new Logger(tag, withId + ':' + hexIdOf(o));
        }

        private Logger(String tag, String id) {
            this.tag = tag;
            this.id = id;

            mLogPrefix = '[' + id + "] ";
        }

        /**
         * Send a {@link Log#VERBOSE} log message.
         */
        public void v(String message) {
            // The concatenation happens before the level check, so a disabled message still builds
            // its string.
            LogUtils.v(tag, mLogPrefix + message);
        }

        /**
         * Send a {@link Log#DEBUG} log message.
         */
        public void d(String message) {
            LogUtils.d(tag, mLogPrefix + message);
        }

        /**
         * Send an {@link Log#INFO} log message.
         */
        public void i(String message) {
            LogUtils.i(tag, mLogPrefix + message);
        }

        /**
         * Send a {@link Log#WARN} log message.
         */
        public void w(String message) {
            LogUtils.w(tag, mLogPrefix + message);
        }

        /**
         * Send an {@link Log#ERROR} log message.
         */
        public void e(String message) {
            LogUtils.e(tag, mLogPrefix + message);
        }

        /**
         * Send a {@link Log#ERROR} log message and log the exception.
         */
        public void e(String message, Throwable tr) {
            LogUtils.e(tag, mLogPrefix + message, tr);
        }

        @NonNull
        private static String hexIdOf(Object o) {
            // The identity hash in hex ignores any hashCode override. It stays the same for the
            // object's life but is not unique across objects.
            return Integer.toString(System.identityHashCode(o), 16);
        }
    }

}
