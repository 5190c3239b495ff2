/*
 * Immutable log record that stamps each tag and message with wall-clock milliseconds at creation.
 */
package com.calravel.player.log;

public class LogEntry {

    public final long time;
    public final String tag;
    public final CharSequence msg;

    public LogEntry(String tag, CharSequence msg) {
        this.time = System.currentTimeMillis();
        this.tag = tag;
        this.msg = msg;
    }
}
