/*
 * Simple XML converter between element text and Codec, matching enum names in any letter case.
 */
package com.calravel.rbm.impl;

import com.calravel.rbm.data.Codec;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class CodecConverter implements Converter<Codec> {

    @Override
    public Codec read(InputNode inputNode) {
        String codecString = null;

        try {
            codecString = inputNode.getValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // There is no default here: missing or unreadable text yields null, and text that is not a
        // Codec name makes valueOf throw IllegalArgumentException.
        return codecString != null ? Codec.valueOf(codecString.toUpperCase()) : null;
    }

    @Override
    public void write(OutputNode outputNode, Codec codec) {
        outputNode.setValue(codec.toString().toUpperCase());
    }
}
