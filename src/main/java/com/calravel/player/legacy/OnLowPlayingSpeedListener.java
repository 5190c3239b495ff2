/*
 * Callback with the single method onLowPlayingSpeed, for reporting slow playback.
 */
package com.calravel.player.legacy;

public interface OnLowPlayingSpeedListener {
    void onLowPlayingSpeed();
}
