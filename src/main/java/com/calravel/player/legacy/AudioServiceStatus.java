/*
 * Maps each of three playback statuses to a string resource id, which getResourceCode returns for
 * display text.
 */
package com.calravel.player.legacy;

import com.calravel.player.R;

public enum AudioServiceStatus {
    START_PLAYING(R.string.audio_live),
    STOPPED(R.string.audio_stopped),
    PAUSED(R.string.audio_paused);

    private final int resourceCode;

    AudioServiceStatus(int resourceCode) {
        this.resourceCode = resourceCode;
    }

    public int getResourceCode() {
        return resourceCode;
    }
}
