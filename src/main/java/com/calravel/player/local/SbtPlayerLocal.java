/*
 * Picks, for each item, which of its cached inner players plays it, and switches to that player
 * before the item is prepared. Items reached by next, previous or auto-advance are caught by a
 * transition listener, which switches and prepares the same source again at that index. Live and
 * video players are replaced only when the factory or the suggested class changes, and one
 * ExoPlayer-based player serves every other item.
 */
package com.calravel.player.local;

import android.content.Context;

import com.calravel.commons.func.Function;
import com.calravel.player.SbtMediaItem;
import com.calravel.player.SbtMediaSource;
import com.calravel.player.SbtPlayer;
import com.calravel.player.base.SbtPlayerSwitcher;
import com.calravel.player.util.VideoPlayerSuggester;

/**
 * The player of this device. Live audio items are played by the player that
 * {@link SbtPlayer#GLOBAL_CONFIG}{@code .sbtPlayerFactoryForLive} makes, videos by the player that
 * {@link VideoPlayerSuggester} picks for their url, every other item (on-demand audio, HLS, audio ads) by
 * {@link SbtPlayerExo}; the player is switched when the current item needs another one.
 */
public class SbtPlayerLocal extends SbtPlayerSwitcher {

    private final Context context;
    private SbtPlayer livePlayer;
    private Function<Context, SbtPlayer> livePlayerFactory;
    private SbtPlayer videoPlayer;
    private SbtPlayer otherPlayer;

    /**
     * Registered on this player in the constructor; it covers items reached without a call to
     * prepare.
     */
    private final Listener itemWatcher = new Listener() {
        @Override
        public void onItemTransition(SbtMediaSource source, SbtMediaItem mediaItem, int index) {
            SbtPlayer player = playerFor(mediaItem);
            if (player != getPlayer()) {
                // Play-when-ready is read before the switch and given to the new player, so the
                // switch keeps playing or paused.
                boolean playWhenReady = isPlayWhenReady();
                switchPlayer(player);
                player.setPlayWhenReady(playWhenReady);
                // Calls the switcher's prepare, skipping this class's override, since the player
                // is already chosen.
                SbtPlayerLocal.super.prepare(source, index);
            }
        }
    };

    public SbtPlayerLocal(Context context) {
        this.context = context.getApplicationContext();
        addPlayerListener(itemWatcher);
    }

    @Override
    public void prepare(SbtMediaSource mediaSource) {
        prepare(mediaSource, mediaSource == null ? -1 : mediaSource.getFirstItemIndex());
    }

    @Override
    public void prepare(SbtMediaSource mediaSource, int itemIndex) {
        // A null source or an out-of-range index skips the choice, but super.prepare is still
        // called.
        if (mediaSource != null && itemIndex >= 0 && itemIndex < mediaSource.getSize()) {
            SbtPlayer player = playerFor(mediaSource.getItem(itemIndex));
            if (player != getPlayer()) {
                boolean playWhenReady = isPlayWhenReady();
                switchPlayer(player);
                player.setPlayWhenReady(playWhenReady);
            }
        }
        super.prepare(mediaSource, itemIndex);
    }

    private SbtPlayer playerFor(SbtMediaItem item) {
        if (item.getContentType() == SbtMediaSource.ContentType.ITEM_LIVE) {
            Function<Context, SbtPlayer> factory = SbtPlayer.GLOBAL_CONFIG.sbtPlayerFactoryForLive;
            // Factories are compared by identity, so reassigning sbtPlayerFactoryForLive builds a
            // new live player on the next live item.
            if (livePlayer == null || livePlayerFactory != factory) {
                livePlayerFactory = factory;
                livePlayer = factory.apply(context);
            }
            return livePlayer;
        }
        if (item.getContentType() == SbtMediaSource.ContentType.ITEM_VIDEO) {
            SbtPlayer suggested = VideoPlayerSuggester.resolve(item.getOriginalUri().toString());
            // The suggester makes a new instance on each call, but it is kept only when its class
            // differs, so a player of the same class is reused.
            if (videoPlayer == null || videoPlayer.getClass() != suggested.getClass()) {
                videoPlayer = suggested;
            }
            return videoPlayer;
        }
        // Made on first need, then shared by every other item.
        if (otherPlayer == null) {
            otherPlayer = new SbtPlayerExo(context);
        }
        return otherPlayer;
    }
}
