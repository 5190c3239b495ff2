package com.calravel.player.stream.icy;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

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
        byte[] raw = "StreamTitle='Miles Davis - So What';StreamUrl=;adw_ad=true;junk\0\0".getBytes(StandardCharsets.UTF_8);
        IcyMetadata metadata = IcyMetadataParser.parse(raw, StandardCharsets.UTF_8);
        assertEquals("Miles Davis - So What", metadata.data.get("StreamTitle"));
        assertEquals("", metadata.data.get("StreamUrl"));
        assertEquals("true", metadata.data.get("adw_ad"));
        assertEquals(Collections.singletonList("junk"), metadata.other);
    }
}
