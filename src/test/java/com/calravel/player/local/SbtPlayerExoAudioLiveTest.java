/*
 * Runs the live player against a local MockWebServer. Every request path is recorded. Paths that
 * start with /down answer 503, and every other path answers an ICY stream with icy-metaint 8 whose
 * metadata names one track. One test plays a single url and waits for the first metadata. The
 * other two replace RxJava's computation scheduler with a TestScheduler, so the reader's retry
 * delays pass by advancing virtual time. They then count requests per path to check the retries
 * and the switch to backup urls. The server starts before each test and shuts down after it.
 */
package com.calravel.player.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.calravel.commons.android.app.BaseApp;
import com.calravel.player.SbtMediaItem;
import com.calravel.player.SbtMediaSource;
import com.calravel.player.SbtMediaSources;
import com.calravel.player.SbtPlayer;
import com.calravel.player.SbtPlayerException;
import com.calravel.player.stream.icy.IcyMetadata;
import com.calravel.player.stream.live.LiveStreamReader;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The live stream player: reads the station's stream into its ring buffer and hands on its ICY metadata. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class SbtPlayerExoAudioLiveTest {

    /**
     * JUnit creates a new instance per test, so each test gets its own server and port.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Synchronized because the dispatcher adds paths from the server's threads while the test
     * reads the list.
     */
    private final List<String> requested = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requested.add(request.getPath());
                // A prefix match, so both /down and /down-backup fail while /live succeeds.
                if (request.getPath().startsWith("/down")) {
                    return new MockResponse().setResponseCode(503);
                }
                // Each successful answer carries the whole fixed stream; icy-metaint 8 tells the
                // reader that 8 audio bytes come before each metadata block.
                return new MockResponse()
                        .setHeader("icy-metaint", "8")
                        .setBody(new Buffer().write(icyStream()));
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        // Undoes setComputationSchedulerHandler; without it, later tests would keep running on a
        // virtual clock nobody advances.
        RxJavaPlugins.reset();
        server.shutdown();
    }

    @Test
    public void liveStreamMetadataReachesTheListener() throws Exception {
        SbtPlayerExoAudioLive player = new SbtPlayerExoAudioLive();
        List<IcyMetadata> metadata = Collections.synchronizedList(new ArrayList<>());
        List<SbtPlayer.PlaybackState> states = new ArrayList<>();
        player.setIcyMetaDataListener(metadata::add);
        player.addPlayerListener(new SbtPlayer.Listener() {
            @Override
            public void onPlayerStateChanged(SbtPlayer.PlaybackState state, boolean playWhenReady) {
                states.add(state);
            }
        });
        // One live item with no backups, so only the /live path is ever requested.
        SbtMediaSource source = SbtMediaSources.of(Collections.singletonList(SbtMediaItem.builder()
                .setUri(Uri.parse(server.url("/live").toString()))
                .setContentType(SbtMediaSource.ContentType.ITEM_LIVE)
                .setBackupUrls(Collections.emptyList())
                .build()));

        player.prepare(source);
        player.setPlayWhenReady(true);
        // Polls up to 300 × 10 ms, about 3 s. Each pass drains the main looper so listener
        // callbacks posted there are delivered, and the loop stops as soon as metadata arrives.
        for (int i = 0; i < 300 && metadata.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        player.stop();

        assertEquals("Miles Davis - So What", metadata.get(0).data.get("StreamTitle"));
        server.takeRequest(); // the url is first read as a possible playlist
        // The second request is the stream itself, which must ask for interleaved metadata with
        // icy-metadata: 1.
        assertEquals("1", server.takeRequest().getHeader("icy-metadata"));
        // PREPARING must have been reported on the way; after stop the state reads IDLE.
        assertTrue(states.contains(SbtPlayer.PlaybackState.PREPARING));
        assertEquals(SbtPlayer.PlaybackState.IDLE, player.getPlaybackState());
    }

    /** A stream that fails is tried five times, 3 s apart, then the next url; the first that answers plays. */
    @Test
    public void failingStreamIsRetriedThenItsBackupsAreTried() throws Exception {
        TestScheduler clock = new TestScheduler(); // the reader's retry delays, without waiting for them
        // Every computation scheduler RxJava hands out becomes this clock, so nothing scheduled on
        // it runs until triggerActions or advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        SbtPlayerExoAudioLive player = new SbtPlayerExoAudioLive();
        List<IcyMetadata> metadata = Collections.synchronizedList(new ArrayList<>());
        player.setIcyMetaDataListener(metadata::add);

        player.prepare(liveSource("/down", "/down-backup", "/live"));
        player.setPlayWhenReady(true);
        // Time is driven only once the reader runs, so its first attempt is already on the clock.
        awaitReader(player);
        // Runs the actions due at the current virtual time without moving the clock.
        clock.triggerActions();
        // Each round advances one retry delay and drains the main looper. Ten rounds cover five
        // tries of each failing url before /live answers, and the loop ends early once metadata
        // arrives.
        for (int i = 0; i < 10 && metadata.isEmpty(); i++) {
            clock.advanceTimeBy(LiveStreamReader.TIME_TO_WAIT_BEFORE_CONNECTION_RETRY, TimeUnit.MILLISECONDS);
            idle();
        }
        player.stop();

        // each attempt reads the url as a possible playlist first, then opens the stream
        assertEquals(10, Collections.frequency(requested, "/down"));
        // Five attempts of two requests each make 10 for each failing url; the metadata below
        // shows /live was reached after both.
        assertEquals(10, Collections.frequency(requested, "/down-backup"));
        assertEquals("Miles Davis - So What", metadata.get(0).data.get("StreamTitle"));
    }

    /** When the last url fails too, the player reports the error and ends. */
    @Test
    public void failingBackupsEndThePlaybackWithAnError() throws Exception {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        SbtPlayerExoAudioLive player = new SbtPlayerExoAudioLive();
        List<SbtPlayerException> errors = new ArrayList<>();
        player.addPlayerListener(new SbtPlayer.Listener() {
            @Override
            public void onError(SbtPlayerException error) {
                errors.add(error);
            }
        });

        player.prepare(liveSource("/down", "/down-backup"));
        player.setPlayWhenReady(true);
        awaitReader(player);
        clock.triggerActions();
        // Up to 12 rounds, ending as soon as an error is reported.
        for (int i = 0; i < 12 && errors.isEmpty(); i++) {
            clock.advanceTimeBy(LiveStreamReader.TIME_TO_WAIT_BEFORE_CONNECTION_RETRY, TimeUnit.MILLISECONDS);
            idle();
        }

        // One error for the whole source, not one per url; 20 requests are 2 urls × 5 attempts × 2
        // requests each.
        assertEquals(1, errors.size());
        assertEquals(20, requested.size());
        assertEquals(SbtPlayer.PlaybackState.IDLE, player.getPlaybackState());
    }

    /**
     * The main url and each backup become absolute urls on this test's server, with the backups
     * kept in the given order.
     */
    private SbtMediaSource liveSource(String path, String... backups) {
        List<String> backupUrls = new ArrayList<>();
        for (String backup : backups) {
            backupUrls.add(server.url(backup).toString());
        }
        return SbtMediaSources.of(Collections.singletonList(SbtMediaItem.builder()
                .setUri(Uri.parse(server.url(path).toString()))
                .setContentType(SbtMediaSource.ContentType.ITEM_LIVE)
                .setBackupUrls(backupUrls)
                .build()));
    }

    /** The item is prepared off the main thread; then the reader starts. */
    private static void awaitReader(SbtPlayerExoAudioLive player) throws InterruptedException {
        // Reads the player's mStreamReader field directly. It polls up to 300 × 10 ms and drains
        // the main looper each time, because the item is prepared off that thread.
        for (int i = 0; i < 300 && !player.mStreamReader.isRunning(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Four repeats of 8 zero audio bytes, a length byte of 3, and the metadata padded with zeros
     * to 48 bytes. Three 16-byte blocks make 48, and the 8 audio bytes match icy-metaint 8 in the
     * response header.
     */
    private static byte[] icyStream() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] meta = Arrays.copyOf("StreamTitle='Miles Davis - So What';".getBytes(StandardCharsets.US_ASCII), 48);
        for (int i = 0; i < 4; i++) {
            out.write(new byte[8], 0, 8);
            out.write(3);
            out.write(meta, 0, meta.length);
        }
        return out.toByteArray();
    }
}
