/*
 * Builds Segment objects from a pull parser positioned on a segment search response, each with its
 * nested Program. readSearchResults drives the loop, and readSegment and readProgram each consume
 * their element's children up to its end tag, so the caller's next nextTag lands on the following
 * sibling.
 */
package com.calravel.rbm.impl;

import com.calravel.commons.lang.LangUtils;
import com.calravel.rbm.api.util.XmlPullParsers;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Segment;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the segments of the RBM segment search ({@code /v2/segments/search.xml}):
 * <code>
 *     <segments>
 *         <segment>
 *             <id>..</id> <title>..</title> <url>..</url> <audio-url>..</audio-url> <air-date>2013-01-31</air-date>
 *             <image-url>..</image-url> <length>..</length>
 *             <program> <id>..</id> <title>..</title> <program-logo-header>..</program-logo-header> <bookmarkable>..</bookmarkable> </program>
 *         </segment>
 *         ...
 *     </segments>
 * </code>
 */
public final class SegmentParser {

    private SegmentParser() {
    }

    /**
     * Expects the parser before the root: the first nextTag lands on the root, each later
     * START_TAG is one of its children, and the root's END_TAG ends the loop, so an empty root
     * gives an empty list.
     */
    public static List<Segment> readSearchResults(XmlPullParser parser) throws XmlPullParserException, IOException {
        final List<Segment> segments = new ArrayList<>();
        parser.nextTag(); // the root element
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            // Other children are skipped whole, keeping the loop at the root's child level.
            if ("segment".equals(parser.getName())) segments.add(readSegment(parser));
            else XmlPullParsers.skip(parser);
        }
        return segments;
    }

    /**
     * Entered on a segment start tag and left on its end tag; an element that is absent leaves
     * what new Segment() holds.
     */
    private static Segment readSegment(XmlPullParser parser) throws XmlPullParserException, IOException {
        final Segment segment = new Segment();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            switch (parser.getName()) {
                // nextText leaves the parser on the child's end tag, ready for the next nextTag.
                case "id": segment.setId(LangUtils.parseIntegerQuietly(parser.nextText())); break;
                case "title": segment.setTitle(parser.nextText()); break;
                case "url": segment.setUrl(parser.nextText()); break;
                case "audio-url": segment.setAudioUrl(parser.nextText()); break;
                case "image-url": segment.setImageUrl(parser.nextText()); break;
                case "length": segment.setLength(LangUtils.parseIntQuietly(parser.nextText(), 0)); break;
                case "air-date": segment.setAirDate(parseAirDate(parser.nextText())); break;
                case "program": segment.setProgram(readProgram(parser)); break;
                default: XmlPullParsers.skip(parser);
            }
        }
        return segment;
    }

    /**
     * Same contract as readSegment: it stops on the program's end tag, so readSegment continues
     * with the segment's next child.
     */
    private static Program readProgram(XmlPullParser parser) throws XmlPullParserException, IOException {
        final Program program = new Program();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            switch (parser.getName()) {
                case "id": program.setId(LangUtils.parseIntegerQuietly(parser.nextText())); break;
                case "title": program.setTitle(parser.nextText()); break;
                case "url": program.setUrl(parser.nextText()); break;
                case "program-logo-header": program.setProgramLogo(parser.nextText()); break;
                // Only "true", in any case, gives true; any other text, empty included, gives
                // false.
                case "bookmarkable": program.setBookmarkable(Boolean.parseBoolean(parser.nextText())); break;
                default: XmlPullParsers.skip(parser);
            }
        }
        return program;
    }

    /**
     * An unparseable air date gives null, so it clears only that segment's date instead of failing
     * the whole search.
     */
    private static Date parseAirDate(String text) {
        try {
            return TimeUtils.getAirDateFormat().parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
