/*
 * Simple XML converter for Joda DateTime values. Reading falls back to the Unix epoch, via
 * createDefaultDate, whenever the node is null, its value cannot be read or it is empty; only
 * non-empty text reaches DateTime.parse. Writing emits DateTime.toString(), the ISO 8601 form that
 * parse reads back.
 */
package com.calravel.rbm.impl;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calravel.commons.lang.LangUtils;

import org.joda.time.DateTime;
import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.Node;
import org.simpleframework.xml.stream.OutputNode;

public class DateTimeConverter implements Converter<DateTime> {

    private static final String TAG = DateTimeConverter.class.getSimpleName();

    @Override
    public DateTime read(InputNode inputNode) {
        DateTime dateTime;

        // A null node is logged with Log.wtf rather than thrown.
        if (inputNode != null) {
            String value = readValue(inputNode);
            // Null here means getValue threw; readValue has already logged it.
            if (value != null) {
                dateTime = parseValue(value);
            } else {
                dateTime = createDefaultDate();
            }
        } else {
            Log.wtf(TAG, "Node is null");
            dateTime = createDefaultDate();
        }

        return dateTime;
    }

    @Override
    public void write(OutputNode outputNode, DateTime dateTime) {
        outputNode.setValue(dateTime.toString());
    }

    /**
     * @param inputNode XML node
     * @return node value, or null if it can't be read
     */
    @Nullable
    private static String readValue(Node inputNode) {
        String value = null;
        try {
            value = inputNode.getValue();
        } catch (Exception e) {
            Log.w(TAG, "Error getting node value. (name = " + inputNode.getName() + ")", e);
        }
        return value;
    }

    private static DateTime parseValue(String value) {
        DateTime dateTime;
        if (LangUtils.isNotEmpty(value)) {
            Log.d(TAG, "Node value is " + value);
            // Joda's ISO parser; text in another format throws IllegalArgumentException out of
            // read.
            dateTime = DateTime.parse(value);
        } else {
            Log.w(TAG, "Node value is empty");
            dateTime = createDefaultDate();
        }
        return dateTime;
    }

    @NonNull
    private static DateTime createDefaultDate() {
        // Millisecond 0, the Unix epoch in the default time zone, is the placeholder for every
        // missing value.
        return new DateTime(0L);
    }
}
