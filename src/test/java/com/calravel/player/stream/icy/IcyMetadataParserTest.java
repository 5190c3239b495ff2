/*
 * Checks the ICY metadata parser on raw bytes, namely its key/value map and its list of leftover
 * parts. It also checks which parsed metadata the AdsWizz listener turns into ad breaks, and with
 * what seconds and context.
 */
package com.calravel.player.stream.icy;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.calravel.pra.player.IcyAdWizzListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IcyMetadataParserTest {

    @Test
    public void parsesQuotedAndBareValues() {
        // The trailing NULs play the part of block padding and must not reach any value. A part
        // with no '=' lands in other, and a key followed by '=' and nothing gives an empty string.
        byte[] raw = "StreamTitle='Miles Davis - So What';StreamUrl=;adw_ad=true;junk\0\0".getBytes(StandardCharsets.UTF_8);
        IcyMetadata metadata = IcyMetadataParser.parse(raw, StandardCharsets.UTF_8);
        assertEquals("Miles Davis - So What", metadata.data.get("StreamTitle"));
        assertEquals("", metadata.data.get("StreamUrl"));
        assertEquals("true", metadata.data.get("adw_ad"));
        assertEquals(Collections.singletonList("junk"), metadata.other);
    }

    /** An AdsWizz cue in the stream's metadata announces an ad break: its length (s) and its context. */
    @Test
    public void adsWizzCueAnnouncesAnAdBreak() {
        List<String> breaks = new ArrayList<>();
        // Each break reported to the callback is recorded as one "seconds context" string.
        IcyAdWizzListener listener = new IcyAdWizzListener((seconds, context) -> breaks.add(seconds + " " + context));

        // 30500 ms is reported as 30, so the seconds are whole and the remainder is dropped.
        listener.onMetadata(parse("adw_ad='true';durationMilliseconds='30500';metadata='adswizzContext=cz1qYXp6';"));
        // This call and the next two report nothing: the first is a plain title, the second has
        // adw_ad 'false', and the third has metadata without an adswizzContext key.
        listener.onMetadata(parse("StreamTitle='Miles Davis - So What';"));
        listener.onMetadata(parse("adw_ad='false';durationMilliseconds='30000';metadata='adswizzContext=cz1qYXp6';"));
        listener.onMetadata(parse("adw_ad='true';durationMilliseconds='30000';metadata='other=1';"));
        // A duration that is not a number still yields a break, with 0 seconds.
        listener.onMetadata(parse("adw_ad='true';durationMilliseconds='soon';metadata='adswizzContext=Yz0x';"));

        assertEquals(Arrays.asList("30 cz1qYXp6", "0 Yz0x"), breaks);
    }

    /**
     * Encodes the text as UTF-8 and parses it with the same charset, as metadata read from a
     * stream would be.
     */
    private static IcyMetadata parse(String text) {
        return IcyMetadataParser.parse(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }
}
