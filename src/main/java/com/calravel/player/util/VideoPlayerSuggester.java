/*
 * Picks a player for a video URL. resolve tests each constant's predicate in declaration order and
 * builds the player of the first constant that matches.
 */
package com.calravel.player.util;

import com.annimon.stream.function.Predicate;
import com.annimon.stream.function.Supplier;
import com.calravel.player.SbtPlayer;
import com.calravel.player.local.SbtPlayerExoVideo;
import com.calravel.player.local.SbtPlayerVimeo;
import com.calravel.player.local.SbtPlayerYoutube;

public enum VideoPlayerSuggester {
    YOUTUBE(Youtube::isYoutubeUrl, SbtPlayerYoutube::new),
    VIMEO(Vimeo::isVimeoPlayerUrl, SbtPlayerVimeo::new),
    /**
     * DEFAULT accepts every URL, so it must stay last; otherwise it would match before the
     * specific players.
     */
    DEFAULT(url -> true, SbtPlayerExoVideo::new);

    private final Predicate<String> validator;
    private final Supplier<SbtPlayer> provider;

    VideoPlayerSuggester(Predicate<String> validator, Supplier<SbtPlayer> provider) {
        this.validator = validator;
        this.provider = provider;
    }

    public boolean canPlay(String url) {
        return validator.test(url);
    }

    public static SbtPlayer resolve(String url) {
        for (VideoPlayerSuggester value : values()) {
            if (value.canPlay(url)) {
                // Every call to resolve creates a new player instance.
                return value.provider.get();
            }
        }
        return DEFAULT.provider.get();
    }

}
