/*
 * Reads one station element from a pull parser into a Station by looking up each child tag in a
 * table. The inner Parser maps tag names to a value reader and a setter, fills a single collector
 * object, and returns the finalizer's output at the enclosing end tag. StationParser registers id
 * and name and returns the filled Station itself. The collector is created once per StationParser,
 * so repeated apply() calls fill and return the same Station instance.
 */
package com.calravel.rbm.impl;

import com.annimon.stream.function.BiConsumer;
import com.annimon.stream.function.ThrowableFunction;
import com.calravel.commons.func.Function;
import com.calravel.commons.func.Tuple;
import com.calravel.commons.func.Tuple2;
import com.calravel.commons.lang.LangUtils;
import com.calravel.rbm.api.util.XmlPullParsers;
import com.calravel.rbm.data.Station;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class StationParser implements ThrowableFunction<XmlPullParser, Station, Throwable> {

    private static final ThrowableFunction<XmlPullParser, String, ?> NEXT_TXT = XmlPullParser::nextText;

    /**
     * The element text goes through LangUtils.parseIntegerQuietly before being passed to
     * Station::setId.
     */
    private static final ThrowableFunction<XmlPullParser, Integer, ?> NEXT_INT =
            p -> LangUtils.parseIntegerQuietly(p.nextText());

    private final Parser<Station, Station> parser =
            new Parser<Station, Station>().collector(new Station())
                    .add("id", NEXT_INT, Station::setId)
                    .add("name", NEXT_TXT, Station::setName)
                    .finalizer(s -> s);

    StationParser() {
    }

    @Override
    public Station apply(XmlPullParser parser) throws Throwable {
        return this.parser.apply(parser);
    }

    /**
     * @param <T> finalizer output type
     * @param <B> collector type
     */
    static class Parser<T, B> implements ThrowableFunction<XmlPullParser, T, Throwable> {

        /**
         * Shared across every apply() call on this Parser, and never reset between them.
         */
        private B collector;
        private Function<B, T> finalizer;
        /**
         * Holds one entry per tag. Registering the same tag again replaces the earlier reader and
         * setter.
         */
        private Map<String, Tuple2<ThrowableFunction<XmlPullParser, ?, ?>, BiConsumer<B, Object>>> tagMap = new HashMap<>();

        @Override
        @SuppressWarnings("unchecked")
        public T apply(XmlPullParser parser) throws Throwable {
            // The caller must leave the parser on the element's start tag. Each reader or skip has
            // to consume its child up to the child's end tag, so the next END_TAG seen here is the
            // enclosing element's own end.
            while (parser.next() != XmlPullParser.END_TAG) {
                // Text and other events between children are passed over.
                if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                String tag = parser.getName();
                Tuple2<ThrowableFunction<XmlPullParser, ?, ?>, BiConsumer<B, Object>> t = tagMap.get(tag);
                if (t != null) {
                    ThrowableFunction<XmlPullParser, ?, ?> fn = t.get1();
                    BiConsumer<B, Object> c = t.get2();
                    Object val = fn.apply(parser);
                    c.accept(collector, val);
                } else {
                    // Unregistered children, with anything nested in them, go to
                    // XmlPullParsers.skip so the loop stays level with the parent.
                    XmlPullParsers.skip(parser);
                }
            }
            // The finalizer must be set before apply(), otherwise this call throws
            // NullPointerException.
            return finalizer.apply(collector);
        }

        public Parser<T, B> collector(B collector) {
            this.collector = collector;
            return this;
        }

        @SuppressWarnings("unchecked")
        public <V> Parser<T, B> add(String tag, ThrowableFunction<XmlPullParser, V, ?> fn, BiConsumer<B, V> c) {
            // The raw casts drop V so that readers and setters of different value types fit in one
            // map. Type safety rests on this method's signature pairing fn and c on the same V.
            tagMap.put(tag, Tuple.<ThrowableFunction<XmlPullParser, ?, ?>, BiConsumer<B, Object>>of((ThrowableFunction) fn, (BiConsumer) c));
            return this;
        }

        public Parser<T, B> finalizer(Function<B, T> finalizer) {
            this.finalizer = finalizer;
            return this;
        }

    }

}
