package com.calravel.commons.serialization.simplexml;

import android.util.Log;

import androidx.annotation.Nullable;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

/**
 * Simple framework serializer that can only serialize objects and does not deserialize them.
 * Will force serialization using Object.toString(), meaning that custom toString-methods should be implemented
 * for any classes that are to be serialized using this serializer.
 * */
public class ToStringXmlSerializer implements Converter<Object> {

	private static final String TAG = ToStringXmlSerializer.class.getSimpleName();

    @Nullable
    @Override
    public Object read(InputNode node) throws Exception {
        // Returns null, so a field using this converter reads back as null.
        Log.e(TAG, "Do not use ObjectSerializer for deserializaton");
        return null;
    }

    @Override
    public void write(OutputNode node, Object value) throws Exception {
        // Drops any class attribute Simple XML adds for a runtime type, so the element holds only
        // the toString() text.
        node.getAttributes().remove("class");
        node.setValue(value.toString());
    }
}
