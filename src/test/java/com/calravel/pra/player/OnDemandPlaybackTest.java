package com.calravel.pra.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.calravel.App;
import com.calravel.AppStart;
import com.calravel.R;
import com.calravel.activity.SegmentDetailsActivity;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Segment;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An on-demand episode, played from its page as a listener does, against the media stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnDemandPlaybackTest extends PlayerJobs {

    /** The job: the episode's page offers it in the panel; it plays, and the panel's forward button seeks in it. */
    @Test
    public void anEpisodePlaysFromItsPageAndSeeks() {
        final Activity main = PlayerJobs.mainScreen();
        // an episode of Morning Jazz (stubs/rbm-server stations.xml), as a search result or a feed item hands it on
        final Date now = new Date();
        final Program program = App.getStationsService().getOnDemandProgramSegments(501,
                new Date(now.getTime() - TimeUnit.DAYS.toMillis(7)), now);
        final Segment episode = program.getSegments().get(0);
        SegmentDetailsActivity.start(main, episode);
        final Activity page = AppStart.start(AppStart.nextStarted(main).intent);

        final View playOnDemand = page.findViewById(R.id.player).findViewById(R.id.play_on_demand);
        AppStart.waitUntil(playOnDemand::isShown, "the panel's offer to play the episode");
        playOnDemand.performClick();
        final Player player = PlayerJobs.player();
        AppStart.waitUntil(() -> player.isPlaying() && player.isOnDemandMode(), "the episode");
        assertEquals(episode.getAudioUrl(), player.getSegment().getAudioUrl());
        assertEquals(120_000, player.getDuration()); // the stand-in's on-demand file
        AppStart.waitUntil(() -> player.getPosition() > 0, "the episode's position to move");

        page.findViewById(R.id.expand).performClick();
        final long before = player.getPosition();
        page.findViewById(R.id.next).performClick();
        AppStart.waitUntil(() -> player.getPosition() >= before + 30_000, "30 seconds on");
        assertTrue(player.getPosition() < before + 40_000);
        assertTrue(player.isPlaying());
    }
}
