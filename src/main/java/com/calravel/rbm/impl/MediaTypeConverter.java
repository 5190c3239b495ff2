/*
 * Converts a media type to and from XML text for the Simple XML framework. It writes the enum's
 * text upper-cased and reads it back the same way.
 */
package com.calravel.rbm.impl;

import com.calravel.rbm.RbmApi.MediaType;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class MediaTypeConverter implements Converter<MediaType> {

    @Override
    public MediaType read(InputNode node) {
        String data = null;
        try {
            // A failure reading the node is printed and then treated like a missing value.
            data = node.getValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (data != null) {
            // Text such as "mp3" becomes MP3. Text that matches no constant makes valueOf throw
            // IllegalArgumentException.
            return MediaType.valueOf(data.toUpperCase());
        } else {
            return MediaType.MP3;
        }
    }

    @Override
    public void write(OutputNode node, MediaType value) {
        node.setValue(value.toString().toUpperCase());
    }

}
