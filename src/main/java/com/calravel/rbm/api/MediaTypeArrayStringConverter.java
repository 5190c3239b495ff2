/*
 * Turns an array of media types into one comma-separated string for a Retrofit request value.
 */
package com.calravel.rbm.api;

import com.google.common.base.Joiner;
import com.calravel.rbm.RbmApi;

import java.io.IOException;

import javax.annotation.Nullable;

import retrofit2.Converter;

class MediaTypeArrayStringConverter implements Converter<RbmApi.MediaType[], String> {
    @Nullable
    @Override
    public String convert(RbmApi.MediaType[] value) throws IOException {
        // For example, two types become "A,B", each written with its toString().
        return Joiner.on(",").join(value);
    }
}
