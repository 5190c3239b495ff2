package com.calravel.player.local;

import android.net.Uri;

import com.calravel.player.SbtMediaItem;
import com.calravel.player.SbtPlayerException;
import com.calravel.player.util.Vimeo;

import io.reactivex.disposables.Disposable;

/**
 * Plays Vimeo videos: the video file of a Vimeo player url is looked up in the player's configuration
 * ({@link Vimeo#asyncFetchVideoUrl}) and then played as any video file.
 */
public class SbtPlayerVimeo extends SbtPlayerExoVideo {

    private Disposable lookup;

    @Override
    protected void onItemPrepared(int index, SbtMediaItem item, boolean isLast) {
        // Cancels any lookup still pending for an earlier item, so a late answer cannot start the
        // wrong video.
        cancelLookup();
        String videoId = Vimeo.parseVideoId(item.getOriginalUri().toString());
        if (videoId == null) {
            reportError(new SbtPlayerException("Not a Vimeo video: " + item.getOriginalUri(), null));
            return;
        }
        // The video starts only when the lookup answers. A null answer means the configuration had
        // no playable file.
        lookup = Vimeo.asyncFetchVideoUrl(videoId, videoUrl -> {
            if (videoUrl == null) {
                reportError(new SbtPlayerException("No video file for the Vimeo video " + videoId, null));
            } else {
                play(item, Uri.parse(videoUrl));
            }
        });
    }

    @Override
    protected void doStop() {
        // A stopped player must not start playing when a pending lookup answers later.
        cancelLookup();
        super.doStop();
    }

    private void cancelLookup() {
        if (lookup != null) {
            lookup.dispose();
            lookup = null;
        }
    }
}
