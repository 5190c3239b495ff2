/*
 * Checks that EncryptionUtils.md5 returns the digest as 32 lowercase hex characters, also for an
 * empty string. Also checks that StringUtils.isBlank and isEmailValid handle null, whitespace-only
 * text and text that is not an address.
 */
package com.calravel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {

    @Test
    public void md5AsHex() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", EncryptionUtils.md5(""));
        assertEquals("9e107d9d372bb6826bd81d3542a419d6", EncryptionUtils.md5("The quick brown fox jumps over the lazy dog"));
    }

    @Test
    public void blankAndEmail() {
        assertTrue(StringUtils.isBlank(null));
        assertTrue(StringUtils.isBlank(" \t"));
        // One non-space character makes the text not blank, even with spaces around it.
        assertFalse(StringUtils.isBlank(" a "));
        assertTrue(StringUtils.isEmailValid("host@wbgo.org"));
        assertFalse(StringUtils.isEmailValid("Jane Host"));
        // Null is reported as invalid instead of throwing.
        assertFalse(StringUtils.isEmailValid(null));
    }
}
