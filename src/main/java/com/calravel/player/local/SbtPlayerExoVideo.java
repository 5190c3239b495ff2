package com.calravel.player.local;

import com.calravel.commons.android.app.BaseApp;

/**
 * Plays video files (MP4, HLS) with ExoPlayer into the visual out container; the player that
 * {@link com.calravel.player.util.VideoPlayerSuggester} picks for a video that is neither YouTube's nor Vimeo's.
 */
public class SbtPlayerExoVideo extends SbtPlayerExo {

    /**
     * The context is the app instance from BaseApp.getInstance(), so this player needs no
     * constructor argument.
     */
    public SbtPlayerExoVideo() {
        super(BaseApp.getInstance());
    }
}
