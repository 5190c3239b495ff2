/*
 * Four playback transitions: start playing, stopped, paused and resumed.
 */
package com.calravel.player;

public enum PlayerState {
    START_PLAYING,
    STOPPED,
    PAUSED,
    RESUMED
}
