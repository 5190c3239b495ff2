package com.calravel.rbm.api.util;

import com.annimon.stream.function.ThrowableFunction;
import com.calravel.commons.lang.LangUtils;

import java.io.IOException;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import static org.xmlpull.v1.XmlPullParser.END_TAG;
import static org.xmlpull.v1.XmlPullParser.START_TAG;

public class XmlPullParsers {
    private static final String TAG = "XmlPullParsers";

    /**
     * The parser must sit on a START_TAG, or IllegalStateException is thrown. It returns on the
     * matching END_TAG. For <a><b/></a>: a→1, <b>→2, </b>→1, </a>→0. Text and other events leave
     * depth unchanged.
     */
    public static void skip(final XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case END_TAG:
                    depth--;
                    break;
                case START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Iterates consecutive sibling elements named <code>name</code>, e.g.
     * <code>
     *     <station>
     *         <id>85491</id>
     *         <name>Gold 97.9</name>
     *     </station>
     *     <station>
     *         ...
     *     </station>
     *     ...
     * </code>
     * The scanner must be positioned at the start tag of the first such element;
     * iteration stops at the first tag that is not a start tag of that name.
     */
    public static <T> Iterable<T> iterable(final XmlPullParser scanner, final String name, final ThrowableFunction<XmlPullParser, T, ?> parser) {
        // Every iterator shares the one scanner. A second iteration continues from where the
        // parser stands and does not restart.
        return () -> new Iterator<T>() {
            @Override
            public boolean hasNext() {
                try {
                    // The name match ignores case. hasNext() does not move the parser, so repeated
                    // calls give the same answer.
                    return scanner.getEventType() == START_TAG && name.equalsIgnoreCase(scanner.getName());
                }
                catch (final XmlPullParserException e) {
                    LangUtils.throwUnchecked(e);
                    return false;
                }
            }

            @Override
            public T next() {
                try {
                    // The function must leave the scanner on the element's END_TAG. nextTag() then
                    // lands on the next sibling's start tag or the parent's end tag.
                    final T temp = parser.apply(scanner);
                    scanner.nextTag();  // move on to the next tag
                    return temp;
                }
                catch (final Throwable t) {
                    // Checked parser exceptions escape unchecked, so the return is never reached.
                    return LangUtils.throwUnchecked(t);
                }
            }
        };
    }
}
