package com.calravel.pra.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.calravel.App;
import com.calravel.AppStart;
import com.calravel.R;
import com.calravel.fragments.LiveFragmentTest;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Segment;
import com.calravel.stubs.bitly.BitlyServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Sharing from the player's panel: the message carries a Bitly short link (stubs/bitly-server) to what is shared. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends PlayerJobs {

    @BeforeClass
    public static void bitly() throws IOException {
        // Bitly's server, in addition to the servers PlayerJobs starts.
        BitlyServer.shared();
    }

    /** The job: an episode that plays, shared by e-mail, carries a short link that leads to the episode's page. */
    @Test
    public void anEpisodeSharedByEmailCarriesAShortLinkToItsPage() throws IOException {
        final Activity main = PlayerJobs.mainScreen();
        final Segment episode = PlayerJobs.anEpisode();
        final Activity page = PlayerJobs.playFromItsPage(main, episode);

        page.findViewById(R.id.expand).performClick();
        // idle() lets the expansion show the share buttons before they are tapped.
        AppStart.idle();
        page.findViewById(R.id.emailButton).performClick();
        final Intent email = nextStarted(page, Intent.ACTION_SEND);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // Following the short link must lead to the episode's own page.
        assertEquals(episode.getUrl(), followed(shortLink(email.getStringExtra(Intent.EXTRA_TEXT))));
    }

    /**
     * The job: the live program shared by text message carries a short link that leads to the page of the program on
     * air (by the stand-in's schedule), or to the station's page when that program has none.
     */
    @Test
    public void theLiveProgramSharedByTextCarriesAShortLinkToItsPage() throws IOException {
        final Activity main = PlayerJobs.mainScreen();
        playFromThePanel(main);

        main.findViewById(R.id.player).findViewById(R.id.expand).performClick();
        AppStart.idle();
        main.findViewById(R.id.messageButton).performClick();
        final Intent sms = nextStarted(main, Intent.ACTION_VIEW);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // The station's page is the fallback. A program on air that has its own URL replaces it,
        // and the last such program wins.
        String page = player().getStation().getUrl();
        for (Program program : App.getStationsService().getIndividualOnDemandPrograms(1, true)) {
            if (program.getTitle().equals(LiveFragmentTest.wbgoOnAir()) && program.getUrl() != null) page = program.getUrl();
        }
        // sms_body is the extra a text-message app reads the message from.
        assertEquals(page, followed(shortLink(sms.getStringExtra("sms_body"))));
    }

    /** The share intent the screen starts once the link is shortened (off the main thread). */
    private static Intent nextStarted(Activity screen, String action) {
        final Intent[] started = new Intent[1];
        AppStart.waitUntil(() -> {
            Intent intent;
            // Stops at the first intent with the action. Intents queued before it are consumed.
            while (started[0] == null && (intent = Shadows.shadowOf(screen).getNextStartedActivity()) != null) {
                if (action.equals(intent.getAction())) started[0] = intent;
            }
            return started[0] != null;
        }, "the share message");
        return started[0];
    }

    private static String shortLink(String message) {
        // The host is quoted so that its dots match literally. \w+ takes letters, digits and
        // underscores, so a code containing '-' would be cut short there.
        final Matcher link = Pattern.compile(Pattern.quote(System.getProperty(BitlyServer.HOST_PROPERTY)) + "/\\w+")
                .matcher(message);
        assertTrue(message, link.find());
        return link.group();
    }

    /** Where the short link redirects. */
    private static String followed(String shortLink) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(shortLink).openConnection();
        // Redirects are not followed, so the Location header of the 301 can be read.
        connection.setInstanceFollowRedirects(false);
        assertEquals(301, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }
}
