/*
 * Converts objects to and from XML text with the Simple XML framework, sharing one Persister for
 * both directions that is configured with an annotation-driven strategy and a fixed XML prolog.
 */
package com.calravel.commons.serialization.simplexml;

import com.calravel.commons.serialization.SerDes;

import java.io.StringWriter;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

public class SimpleXmlSerDes implements SerDes {

    private static final String TAG = "SimpleXmlSerDes";

    private final Serializer mSerializer;

    public SimpleXmlSerDes() {
        // AnnotationStrategy lets per-class converter annotations take part, and the Format string
        // is written as the prolog ahead of each serialized document.
        mSerializer = new Persister(new AnnotationStrategy(),
                new Format("<?xml version=\"1.0\" encoding= \"UTF-8\"?>"));
    }

    public String serialize(Object object) {
        // The 1024 character capacity is only a starting size; the writer grows for larger
        // documents.
        final StringWriter w = new StringWriter(1024);
        try {
            mSerializer.write(object, w);
            return w.toString();
        } catch (Exception e) {
            // Any checked failure from the framework is rethrown unchecked with the original as
            // cause, so SerDes callers only deal with RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads one instance of tClass from the whole string; parse and mapping failures surface as
     * RuntimeException.
     */
    public <T> T deserialize(String str, Class<T> tClass) {
        try {
            return mSerializer.read(tClass, str);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
