/*
 * Checks three common helpers under Robolectric: Jaro-Winkler title similarity against the 0.7
 * threshold, DateTimeInterval containment and ordering, and the email share intents.
 */
package com.calravel.pra.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.threeten.bp.LocalDateTime;

/**
 * Robolectric uses the plain Application class here, so the app's own application class is not
 * started for these helper checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PraCommonTest {

    @Test
    public void similarTitlesAsScheduleManagerMatchesThem() {
        // ScheduleManager takes a program as the listing's when the similarity is above 0.7
        assertEquals(1f, StringMetrics.distanceJaroWinklerIgnoreCaseAndNull("Jazz After Hours", "JAZZ AFTER HOURS"), 1e-6);
        // One missing space still leaves the strings close enough to pass the 0.7 threshold.
        assertTrue(StringMetrics.distanceJaroWinklerIgnoreCaseAndNull("Jazz After Hours", "Jazz Afterhours") > 0.7f);
        assertFalse(StringMetrics.distanceJaroWinklerIgnoreCaseAndNull("Jazz After Hours", "NOVA") > 0.7f);
        // A null side yields 0, so a missing title never counts as a match.
        assertEquals(0f, StringMetrics.distanceJaroWinklerIgnoreCaseAndNull(null, "NOVA"), 0);
        // the classic example: MARTHA / MARHTA
        assertEquals(0.961f, StringMetrics.distanceJaroWinklerIgnoreCaseAndNull("MARTHA", "MARHTA"), 0.001);
    }

    @Test
    public void intervalInsideAnotherAndOrder() {
        LocalDateTime t = LocalDateTime.of(2024, 1, 1, 12, 0);
        DateTimeInterval song = new DateTimeInterval(t.plusMinutes(1), t.plusMinutes(4));
        // 12:01–12:04 lies within 12:00–12:04, so a shared end still counts as inside.
        assertTrue(song.insideOf(new DateTimeInterval(t, t.plusMinutes(4))));
        assertFalse(song.insideOf(new DateTimeInterval(t.plusMinutes(2), t.plusMinutes(10))));
        // SongEventProcessor sorts events by interval: by start, then by end
        assertTrue(song.compareTo(new DateTimeInterval(t.plusMinutes(2), t)) < 0);
        // With equal starts, the later end (12:04 against 12:03) sorts after.
        assertTrue(song.compareTo(new DateTimeInterval(t.plusMinutes(1), t.plusMinutes(3))) > 0);
    }

    @Test
    public void emailWithAndWithoutAttachment() {
        Uri file = Uri.parse("content://com.calravel.pra.wbgo.fileprovider/rec.m4a");
        Intent intent = Intents.email("Listen", new String[]{"host@example.org"}, null, "Voice message", file);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertArrayEquals(new String[]{"host@example.org"}, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Voice message", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(file, intent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The read-grant flag lets the receiving mail app open the content URI attachment.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        Intent plain = Intents.email("Now playing");
        assertEquals("Now playing", plain.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        assertNull(plain.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertFalse(plain.hasExtra(Intent.EXTRA_STREAM));
    }
}
