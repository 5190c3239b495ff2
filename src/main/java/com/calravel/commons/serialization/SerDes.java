package com.calravel.commons.serialization;

import com.annimon.stream.function.Supplier;
import com.calravel.commons.serialization.simplexml.SimpleXmlSerDes;
import com.calravel.commons.stream.annimon.Suppliers;

/**
 * Serializer and deserializer of objects to and from text.
 */
public interface SerDes {

    /** The XML one (Simple XML), made on first use. */
    Supplier<SerDes> XML = Suppliers.memoize(SimpleXmlSerDes::new);

    /**
     * Implementations report failures unchecked; the XML one wraps them in RuntimeException.
     */
    String serialize(Object object);

    <T> T deserialize(String str, Class<T> clazz);
}
