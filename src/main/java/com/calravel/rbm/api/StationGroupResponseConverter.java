/*
 * Turns a station group XML response body into a list of stations. It reads the whole body as a
 * string, deserializes it into a StationList with the shared XML serializer, and returns that
 * list.
 */
package com.calravel.rbm.api;

import com.calravel.commons.serialization.SerDes;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.impl.StationList;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nullable;

import okhttp3.ResponseBody;

import retrofit2.Converter;

class StationGroupResponseConverter implements Converter<ResponseBody, List<Station>> {
    @Nullable @Override
    public List<Station> convert(final ResponseBody value) throws IOException {
        // string() buffers the entire body in memory before parsing.
        final StationList list = SerDes.XML.get().deserialize(value.string(), StationList.class);
        return list.getList();
    }
}
