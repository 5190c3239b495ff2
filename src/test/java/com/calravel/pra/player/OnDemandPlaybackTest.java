package com.calravel.pra.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.calravel.App;
import com.calravel.AppStart;
import com.calravel.DaggerApp_HiltComponents_SingletonC;
import com.calravel.R;
import com.calravel.activity.SegmentDetailsActivity;
import com.calravel.pma.feature.player.presenter.SeekBarViewModel;
import com.calravel.rbm.data.Segment;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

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
        final Segment episode = PlayerJobs.anEpisode();
        final Activity page = PlayerJobs.playFromItsPage(main, episode);
        final Player player = PlayerJobs.player();
        assertEquals(episode.getAudioUrl(), player.getSegment().getAudioUrl());
        assertEquals(120_000, player.getDuration()); // the stand-in's on-demand file
        AppStart.waitUntil(() -> player.getPosition() > 0, "the episode's position to move");

        page.findViewById(R.id.expand).performClick();
        final long before = player.getPosition();
        page.findViewById(R.id.next).performClick();
        AppStart.waitUntil(() -> player.getPosition() >= before + 30_000, "30 seconds on");
        assertTrue(player.getPosition() < before + 40_000);
        assertTrue(player.isPlaying());

        // back on the main screen, the drawer's now-playing row names the episode, and a tap opens its page
        page.finish();
        AppStart.hideWindow(page);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        AppStart.waitUntil(() -> main.findViewById(R.id.start__menu_now_playing_row).isShown(), "the now-playing row");
        assertEquals(episode.getTitle(), ((TextView) main.findViewById(R.id.start__menu_now_playing_title)).getText().toString());
        main.findViewById(R.id.start__menu_now_playing_row).performClick();
        final Intent details = AppStart.nextStarted(main).intent;
        assertEquals(SegmentDetailsActivity.class.getName(), details.getComponent().getClassName());
        final List<String> shown = AppStart.visibleTexts(AppStart.start(details));
        assertTrue(shown.toString(), shown.contains(episode.getTitle()));

        // the app closed, the page's seek bar no longer follows the station picked
        final SeekBarViewModel seekBar = new ViewModelProvider((ViewModelStoreOwner) page).get(SeekBarViewModel.class);
        AppStart.close();
        final AtomicInteger colours = new AtomicInteger();
        seekBar.seekTextColor.observeForever(colour -> colours.incrementAndGet());
        final int coloursBefore = colours.get();
        ((DaggerApp_HiltComponents_SingletonC) App.ctx().generatedComponent()).injectChannelSelectionState()
                .setSelectedChannelId(player.getStation().getId());
        assertEquals(coloursBefore, colours.get());
    }
}
