package com.calravel.pra.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.calravel.AppStart;
import com.calravel.R;
import com.calravel.activity.VideoPlayerActivity;
import com.calravel.player.SbtPlayer;
import com.calravel.player.local.SbtPlayerExoVideo;
import com.calravel.player.local.SbtPlayerLocal;
import com.calravel.player.local.SbtPlayerVimeo;
import com.calravel.player.local.SbtPlayerYoutube;
import com.calravel.pma.app.navigation.OnSegmentClickHelper;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.StationLayout;
import com.calravel.stubs.media.MediaServer;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Video segments of a station's feed, opened and played as a listener does; each kind reaches its player. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayersTest extends PlayerJobs {

    /** The job: an MP4, a YouTube and a Vimeo video segment each play in (or reach) their player. */
    @Test
    public void eachKindOfVideoReachesItsPlayer() throws Exception {
        final Activity main = PlayerJobs.mainScreen();
        // Layout 1 is used as the feed, and get(1) throws if the station has fewer than two
        // layouts.
        final StationLayout feed = PlayerJobs.player().getStation().getStationLayouts().get(1);

        // The server's base address is joined with the path of its MP4 file.
        final Activity mp4 = openAndPlay(main, feed, MediaServer.shared() + "/media/sample.mp4");
        AppStart.waitUntil(() -> PlayerJobs.player().isPlaying(), "the MP4 video");
        assertTrue(localPlayer() instanceof SbtPlayerExoVideo);
        assertNotNull(PlayerJobs.find(mp4.findViewById(R.id.videoView), PlayerView.class));
        mp4.finish();

        // There is no wait for playing here, because the YouTube video is handed over to another
        // app.
        final Activity youtube = openAndPlay(main, feed, "https://www.youtube.com/watch?v=Qw3ZqKRoBv8");
        assertTrue(localPlayer() instanceof SbtPlayerYoutube);
        // the YouTube app's part (stubs/java YouTubeStandalonePlayer): without the station's developer key the
        // video's page is opened, which the YouTube app (or a browser) answers
        final Intent handedOver = AppStart.nextStarted(youtube).intent;
        assertEquals(Intent.ACTION_VIEW, handedOver.getAction());
        // The URL handed over is http, not the https that went in.
        assertEquals("http://www.youtube.com/watch?v=Qw3ZqKRoBv8", handedOver.getDataString());
        youtube.finish();

        final Activity vimeo = openAndPlay(main, feed, "https://player.vimeo.com/video/76979871");
        AppStart.waitUntil(() -> PlayerJobs.player().isPlaying(), "the Vimeo video");
        assertTrue(localPlayer() instanceof SbtPlayerVimeo);
        assertNotNull(PlayerJobs.find(vimeo.findViewById(R.id.videoView), PlayerView.class));
    }

    /** Taps the feed's video item, then the video screen's play icon. */
    private static Activity openAndPlay(Activity main, StationLayout feed, String videoUrl) {
        // A fresh segment with only a title, a description and a video URL. The URL alone picks
        // the player.
        final Segment segment = new Segment();
        segment.setTitle("Jazz video");
        segment.setSegmentDescription("A video of the station's feed");
        segment.setVideoUrl(videoUrl);
        OnSegmentClickHelper.handleSegmentClick(main, feed, segment, null);
        // The segment's tap starts the video screen from main, and it is started here by hand.
        final Activity video = AppStart.start(AppStart.nextStarted(main).intent);
        assertTrue(video instanceof VideoPlayerActivity);
        video.findViewById(R.id.playIcon).performClick();
        // idle() lets the work started by the play tap run.
        AppStart.idle();
        return video;
    }

    private static SbtPlayer localPlayer() {
        // The cast assumes the local player is an SbtPlayerLocal; any other type throws
        // ClassCastException.
        return ((SbtPlayerLocal) PlayerJobs.player().getUnderlyingLocalPlayer()).getPlayer();
    }
}
