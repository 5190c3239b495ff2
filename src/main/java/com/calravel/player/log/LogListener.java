/*
 * Callback that receives log messages along with their tag.
 */
package com.calravel.player.log;

public interface LogListener {
    void onLog(String tag, CharSequence msg);
}
