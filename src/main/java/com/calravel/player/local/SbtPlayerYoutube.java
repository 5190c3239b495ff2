/*
 * Hands YouTube items to an outside player instead of playing them. Once the base class reports
 * the item prepared, the id is taken from the uri; doPlay opens it from the container's activity
 * and at once reports the item ended, so the base moves to the next item or ends. Pause and seek
 * do nothing and the position, duration and buffer getters return 0.
 */
package com.calravel.player.local;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;

import com.calravel.commons.android.app.Ctx;
import com.calravel.player.SbtMediaItem;
import com.calravel.player.SbtPlayer;
import com.calravel.player.SbtPlayerException;
import com.calravel.player.base.SbtPlayerBase;
import com.calravel.player.util.Youtube;

/**
 * Plays YouTube items: the video is handed to the YouTube player ({@link Youtube#startYoutubeVideo}, with
 * {@link SbtPlayer#GLOBAL_CONFIG}{@code .getYoutubeDevKey()}) from the activity of the visual out container,
 * and the item ends here once it is handed over.
 */
public class SbtPlayerYoutube extends SbtPlayerBase {

    private ViewGroup visualOutContainer;
    private String youtubeId;

    public SbtPlayerYoutube() {
    }

    @Override
    protected void onItemPrepared(int index, SbtMediaItem item, boolean isLast) {
        Uri uri = item.getResolvedUri().orElse(item.getOriginalUri());
        // Without an id the item fails and the state becomes ENDED.
        youtubeId = Youtube.findYoutubeId(uri.toString());
        if (youtubeId == null) {
            reportError(new SbtPlayerException("Not a YouTube video: " + uri, null));
            return;
        }
        if (isPlayWhenReady()) {
            doPlay();
        } else {
            // With play-when-ready off the item waits as READY; a later setPlayWhenReady(true)
            // reaches doPlay because the item is prepared.
            reportReadyAndPaused();
        }
    }

    @Override
    protected void doPlay() {
        // Needs a container set through setVisualOutContainer whose context leads to an activity;
        // otherwise it reports an error.
        Activity activity = visualOutContainer == null ? null : Ctx.activity(visualOutContainer.getContext());
        if (activity == null || youtubeId == null) {
            reportError(new SbtPlayerException("No activity to open the YouTube video from", null));
            return;
        }
        Youtube.startYoutubeVideo(activity, SbtPlayer.GLOBAL_CONFIG.getYoutubeDevKey(), youtubeId);
        // The item counts as finished once handed over.
        reportEnded();
    }

    @Override
    protected void doPause() {
    }

    @Override
    protected void doStop() {
        // Clearing the id makes a doPlay after stop report an error.
        youtubeId = null;
    }

    @Override
    public void seekTo(long position) {
    }

    @Override
    public long getPosition() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public int getLoadingPercentage() {
        return 0;
    }

    @Override
    public long getBufferDuration() {
        return 0;
    }

    @Override
    public long getTimeToLive() {
        return 0;
    }

    @Override
    public void setVisualOutContainer(ViewGroup container) {
        visualOutContainer = container;
    }
}
