package com.calravel.pra.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.session.MediaSession;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.calravel.App;
import com.calravel.AppStart;
import com.calravel.R;
import com.calravel.player.SbtPlayer;
import com.calravel.pma.feature.nowplaying.model.NowPlayingService;
import com.calravel.pma.feature.nowplaying.service.SongInfo;
import com.calravel.pra.player.service.session.PlayerCallback;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.Stream;
import com.calravel.rbm.data.Underwriting;
import com.calravel.view.UnderwritingWebView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** WBGO's live stream, played from the app's start as a listener does, against the media stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LivePlaybackTest extends PlayerJobs {

    /** The titles the stand-in's live streams announce (stubs/media-server Streams.TITLES). */
    private static final List<String> TITLES = Arrays.asList("Miles Davis - So What", "John Coltrane - Giant Steps",
            "Bill Evans - Peace Piece", "Thelonious Monk - Round Midnight");

    /** The job: play, the stream's titles on the panel, in now playing and in the media session; pause, resume, stop. */
    @Test
    public void wbgoPlaysFromThePanelWithTheStreamsTitles() {
        final Activity main = PlayerJobs.mainScreen();
        final Player player = PlayerJobs.player();
        // mainScreen() has already waited for a station, so getStation() is not null here.
        assertEquals("WBGO", player.getStation().getName());

        PlayerJobs.playFromThePanel(main);
        assertTrue(player.isLiveMode());
        // playFromThePanel() has waited for isPlaying, so the state is already READY at this
        // point.
        assertEquals(SbtPlayer.PlaybackState.READY, player.getPlaybackState());

        // Matches only a visible text that equals a whole "artist - track" line.
        AppStart.waitUntil(() -> AppStart.visibleTexts(main).stream().anyMatch(TITLES::contains), "a title on the panel");
        final SongInfo song = NowPlayingService.getPlayingSong().orElseThrow();
        // The message argument shows the combined line if the title is not one of TITLES.
        assertTrue(song.artistName + " - " + song.trackName, TITLES.contains(song.artistName + " - " + song.trackName));
        // the title the app hands the media session's metadata
        AppStart.waitUntil(() -> TITLES.stream().anyMatch(t -> t.endsWith(" - " + App.ctx().notification().mTitle)),
                "the title in the media session");

        // The first tap pauses and the second resumes. While paused, the button's description
        // reads "play".
        PlayerJobs.playPause(main).performClick();
        AppStart.waitUntil(player::isPaused, "the pause");
        assertEquals(main.getString(R.string.player_control_play), PlayerJobs.playPause(main).getContentDescription());
        PlayerJobs.playPause(main).performClick();
        AppStart.waitUntil(player::isPlaying, "the resume");
        // a long press stops, and is taken: the finger's lift is then no tap, which would play again
        assertTrue(PlayerJobs.playPause(main).performLongClick());
        // After a stop isStarted() is false, whereas after a pause it stays true.
        AppStart.waitUntil(() -> !player.isStarted(), "the stop");
    }

    /** The job: an AdsWizz ad break announced in the stream shows its banner on the live page. */
    @Test
    public void adsWizzCueShowsItsBannerOnTheLivePage() {
        final Activity main = PlayerJobs.mainScreen();
        PlayerJobs.playFromThePanel(main);

        final UnderwritingWebView banner = main.findViewById(R.id.underwritingAdView);
        // The banner, its chosen ad and the ad's underwriting arrive at different times. The ad is
        // checked for null before getUnderwriting() is called on it.
        AppStart.waitUntil(() -> banner.isShown() && banner.getSelectedAd() != null
                && banner.getSelectedAd().getUnderwriting() != null, "the AdsWizz banner");
        final Underwriting adsWizz = banner.getSelectedAd().getUnderwriting();
        // The campaign name comes from the cue carried in the stream's metadata.
        assertEquals("AdsWizz: cz1qYXp6JmM9NDI", adsWizz.getCampaignName());
        assertEquals(30, adsWizz.getDisplayDuration());
    }

    /** The job: media buttons and transport controls, as the system hands them to the session, steer the player. */
    @Test
    public void mediaButtonsAndTransportControlsReachThePlayer() {
        final Activity main = PlayerJobs.mainScreen();
        PlayerJobs.playFromThePanel(main);
        final Player player = PlayerJobs.player();
        final MediaSession.Callback session = PlayerJobs.sessionCallback();

        // The key goes through onMediaButtonEvent, the path a headset's key takes, rather than
        // through a direct onPause().
        session.onMediaButtonEvent(PlayerJobs.mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE));
        AppStart.waitUntil(player::isPaused, "the headset's pause");
        session.onPlay();
        AppStart.waitUntil(player::isPlaying, "the controller's play");
        session.onStop();
        AppStart.waitUntil(() -> !player.isStarted(), "the controller's stop");
        // This play starts from a stopped player, not a paused one, so it also tests the restart
        // path.
        session.onMediaButtonEvent(PlayerJobs.mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY));
        AppStart.waitUntil(player::isPlaying, "the headset's play");
    }

    /** The job: without Play services (as here) Cast stays hidden, and the stream plays on the device. */
    @Test
    public void castStaysHiddenWithoutPlayServices() {
        final Activity main = PlayerJobs.mainScreen();
        // Stop and the route button are checked only once the panel is expanded, and idle() lets
        // that expansion run.
        main.findViewById(R.id.expand).performClick();
        AppStart.idle();
        assertTrue(main.findViewById(R.id.stop).isShown());
        // Robolectric has no Play services, so the route button must stay hidden.
        assertFalse(main.findViewById(R.id.media_route_button).isShown());

        PlayerJobs.playFromThePanel(main);
        assertFalse(PlayerJobs.player().isRemoteSessionEnabled());
        // The stream plays on the device's own player, not through a remote session.
        assertTrue(PlayerJobs.player().getUnderlyingLocalPlayer().isPlaying());
    }

    /** A live stream may be rewound and fast-forwarded (also by custom actions); an HLS stream may not. */
    @Test
    public void liveAndHlsStreamsOfferTheirSessionActions() {
        PlayerJobs.mainScreen();
        final Player player = PlayerJobs.player();
        final Station wbgo = player.getStation();
        // Both bits together, so that masking with seek and comparing to seek requires rewind and
        // fast-forward both.
        final long seek = PlaybackStateCompat.ACTION_REWIND | PlaybackStateCompat.ACTION_FAST_FORWARD;

        // A position of -1 is PLAYBACK_POSITION_UNKNOWN, as for a live stream.
        PlaybackStateCompat live = PlayerCallback.stateBuilder(PlaybackStateCompat.STATE_PLAYING, -1).build();
        assertEquals(seek, live.getActions() & seek);
        assertTrue((live.getActions() & PlaybackStateCompat.ACTION_PLAY_PAUSE) != 0);
        assertEquals(2, live.getCustomActions().size());

        // Only the .m3u8 streams become default and every other stream is unset. A station without
        // one would have no default stream.
        for (Stream stream : wbgo.getStreams()) {
            stream.setDefaultStream(stream.getUrl().endsWith(".m3u8"));
        }
        // The station is handed to the player again so that the state builder sees the new default
        // stream.
        player.setLiveData(wbgo, true);
        PlaybackStateCompat hls = PlayerCallback.stateBuilder(PlaybackStateCompat.STATE_PLAYING, -1).build();
        // Neither rewind nor fast-forward may be offered.
        assertEquals(0, hls.getActions() & seek);
        assertTrue((hls.getActions() & PlaybackStateCompat.ACTION_PLAY_PAUSE) != 0);
        assertTrue(hls.getCustomActions().isEmpty());
        assertFalse((hls.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0);
    }
}
