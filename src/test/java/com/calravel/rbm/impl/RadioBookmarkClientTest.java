/*
 * Checks that parseLogin reads the station's XML answer to an access code into LogingData. A full
 * answer gives authenticated true, station id 3 and content type LiveStream. A bare answer, with
 * no declaration, no type attribute and only the authenticated element, must still parse and give
 * false.
 */
package com.calravel.rbm.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calravel.rbm.data.LogingData;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The station's answer to a members' access code, as the member login reads it. */
public class RadioBookmarkClientTest {

    @Test
    public void theAnswerTellsTheStationTheContentAndWhetherTheCodeWasRight() {
        final LogingData right = parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<authenticated-content>"
                + "<station-id type=\"integer\">3</station-id><content-type>LiveStream</content-type>"
                + "<authenticated type=\"boolean\">true</authenticated></authenticated-content>");
        assertTrue(right.getAuthenticated());
        assertEquals(3, right.getStationId());
        assertEquals("LiveStream", right.getContentType());

        // There is no station-id or content-type element here, so parsing has to cope with missing
        // elements and still read the flag.
        assertFalse(parse("<authenticated-content><authenticated>false</authenticated></authenticated-content>")
                .getAuthenticated());
    }

    private static LogingData parse(String xml) {
        // The bytes are UTF-8, matching the encoding that the full answer declares.
        return RadioBookmarkClient.parseLogin(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }
}
