/*
 * Builds a byte stream in ICY layout, where each 8-byte audio chunk is followed by a length byte
 * and zero-padded metadata. The stream is read through IcyInputStream with an IcyReader, checking
 * that only the audio comes out and that each metadata block reaches the listener. Listener calls
 * wait on the main looper, so it is drained before the assertions. A second test feeds bytes
 * straight to IcyReader through a Composite listener, checking that every listener is called in
 * the order it was added.
 */
package com.calravel.player.stream.icy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A live stream interleaved with ICY metadata (icy-metaint), read as the live players read it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IcyReaderTest {

    /**
     * Matches the eight-character audio chunks written below, so each chunk fills exactly one
     * interval.
     */
    private static final int METAINT = 8;

    @Test
    public void metadataReachesTheListenerAndAudioPassesThrough() throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(bytes("audio-01"));
        writeMetadata(stream, "StreamTitle='Miles Davis - So What';");
        stream.write(bytes("audio-02"));
        // A zero length byte means no metadata follows, so only two deliveries are expected for
        // three intervals.
        stream.write(0); // no metadata in this interval
        stream.write(bytes("audio-03"));
        writeMetadata(stream, "StreamTitle='Bill Evans - Peace Piece';");

        List<IcyMetadata> received = new ArrayList<>();
        IcyReader reader = new IcyReader(received::add);
        String audio = readAll(new IcyInputStream(new ByteArrayInputStream(stream.toByteArray()), METAINT, reader));
        // Metadata is delivered through the main looper; idling it runs the pending callbacks
        // before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("audio-01audio-02audio-03", audio);
        assertEquals(2, received.size());
        assertEquals("Miles Davis - So What", received.get(0).data.get("StreamTitle"));
        assertEquals("Bill Evans - Peace Piece", received.get(1).data.get("StreamTitle"));
    }

    @Test
    public void compositeListenerHandsMetadataToEveryListener() {
        List<String> titles = new ArrayList<>();
        IcyReader.OnMetadataListener.Composite composite = new IcyReader.OnMetadataListener.Composite();
        composite.add(m -> titles.add("first:" + m.data.get("StreamTitle")));
        composite.add(m -> titles.add("second:" + m.data.get("StreamTitle")));

        // onMetadata takes the raw metadata bytes directly, without any stream around them.
        new IcyReader(composite).onMetadata(bytes("StreamTitle='Song';"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("first:Song", "second:Song"), titles);
    }

    /** Length byte counts 16-byte blocks; the text is padded with zeros. */
    private static void writeMetadata(ByteArrayOutputStream out, String text) throws IOException {
        byte[] raw = bytes(text);
        // Rounds up: the 36-byte title gives (36 + 15) / 16 = 3 blocks, written as 48 bytes with
        // zero padding.
        int blocks = (raw.length + 15) / 16;
        out.write(blocks);
        out.write(Arrays.copyOf(raw, blocks * 16));
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 5-byte buffer makes reads cross the 8-byte interval boundaries, so the stream has to
        // skip metadata in the middle of a read.
        byte[] buffer = new byte[5];
        int n;
        while ((n = in.read(buffer, 0, buffer.length)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.US_ASCII);
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}
