/*
 * Simple XML converter between element text and RbmApi.MediaType, matching enum names in any case
 * and defaulting to MP3.
 */
package com.calravel.model.rbm.impl;

import com.calravel.model.rbm.RbmApi;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class MediaTypeConverter implements Converter<RbmApi.MediaType> {

    @Override
    public RbmApi.MediaType read(InputNode inputNode) {
        String codecString = null;

        // A read failure is printed and then handled like missing text.
        try {
            codecString = inputNode.getValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Missing text yields MP3; otherwise the upper-cased text must be an enum name, e.g. "mp3"
        // gives MP3, or valueOf throws IllegalArgumentException.
        return codecString != null ? RbmApi.MediaType.valueOf(codecString.toUpperCase()) : RbmApi.MediaType.MP3;
    }

    @Override
    public void write(OutputNode outputNode, RbmApi.MediaType mediaType) {
        outputNode.setValue(mediaType.toString().toUpperCase());
    }
}
