/*
 * Plays the Jazz Bee channel and checks the two PrerollActivity screens shown for it: the pre-roll
 * before the stream and, once live, the screen for an ad cue carried in the stream. Each test
 * picks the channel in the live page's picker, taps play and catches the started PrerollActivity
 * via PlayerJobs.nextStartedByTheApp. It then reads the Underwriting the activity was given as an
 * extra.
 */
package com.calravel.pra.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calravel.AppStart;
import com.calravel.R;
import com.calravel.pra.player.preroll.PrerollActivity;
import com.calravel.rbm.data.Underwriting;
import com.calravel.view.UnderwritingWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The sponsor screens of Jazz Bee, WBGO's channel whose stream Triton serves: its pre-roll and Triton's ad cues. */
@RunWith(RobolectricTestRunner.class)
public class PrerollTest extends PlayerJobs {

    /** The job: play shows the station's pre-roll screen, then the stream plays. */
    @Test
    public void playShowsThePrerollThenTheStream() {
        final Activity main = PlayerJobs.mainScreen();
        // Tab 0 opens the picker dialog, and the channel is chosen by its exact name. pickStation
        // waits until the player's station carries that name.
        PlayerJobs.pickStation(main, 0, "WBGO Jazz Bee");
        PlayerJobs.playPause(main).performClick();

        // The pre-roll is started from the application context, not from main. It is therefore
        // found on the application's queue of started activities.
        final Activity preroll = PlayerJobs.nextStartedByTheApp(PrerollActivity.class);
        final Underwriting underwriting = (Underwriting) preroll.getIntent().getSerializableExtra(PrerollActivity.EXTRA_UNDERWRITING);
        assertTrue(underwriting.getCampaignName(), underwriting.getCampaignName().startsWith("Jazz Bee"));
        assertTrue(underwriting.hasFullVisualAd());
        assertTrue(preroll.findViewById(R.id.skip).isShown());
        final UnderwritingWebView visual = preroll.findViewById(R.id.webView);
        AppStart.waitUntil(() -> visual.getSelectedAd() != null, "the pre-roll's visual");
        assertTrue(visual.getSelectedAd().isFull());

        final Player player = PlayerJobs.player();
        AppStart.waitUntil(() -> preroll.isFinishing() && player.isPlaying() && player.isLiveMode(), "the stream after the pre-roll");
        assertEquals("WBGO Jazz Bee", player.getCurrentlyPlayingStation().getName());
    }

    /** The job: an ad cue in the Triton stream's sideband metadata shows the ad's companion banner. */
    @Test
    public void tritonCueShowsItsCompanionBanner() {
        final Activity main = PlayerJobs.mainScreen();
        PlayerJobs.pickStation(main, 0, "WBGO Jazz Bee");
        PlayerJobs.playPause(main).performClick();
        final Activity preroll = PlayerJobs.nextStartedByTheApp(PrerollActivity.class);
        final UnderwritingWebView visual = preroll.findViewById(R.id.webView);
        AppStart.waitUntil(() -> visual.getSelectedAd() != null, "the pre-roll's visual");
        preroll.findViewById(R.id.skip).performClick();
        AppStart.waitUntil(() -> PlayerJobs.player().isPlaying() && PlayerJobs.player().isLiveMode(), "the Triton stream");

        // The first call to nextStartedByTheApp drained the queue, so this match is a later start
        // of PrerollActivity: the one for the cue, not the pre-roll again.
        final Activity cue = PlayerJobs.nextStartedByTheApp(PrerollActivity.class);
        final Underwriting ad = (Underwriting) cue.getIntent().getSerializableExtra(PrerollActivity.EXTRA_UNDERWRITING);
        assertEquals("Triton AdId: 4711", ad.getCampaignName());
        assertEquals(30, ad.getDisplayDuration());
        final UnderwritingWebView banner = cue.findViewById(R.id.webView);
        // The banner is HTML handed to loadDataWithBaseURL, which the WebView shadow records, so
        // its content can be read without rendering.
        AppStart.waitUntil(() -> Shadows.shadowOf(banner).getLastLoadDataWithBaseURL() != null, "the companion banner");
        assertTrue(Shadows.shadowOf(banner).getLastLoadDataWithBaseURL().data
                .contains("<div class=\"triton-companion\">Jazz Bee is sponsored by Newark Arts</div>"));
    }
}
