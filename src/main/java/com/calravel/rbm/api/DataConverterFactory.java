package com.calravel.rbm.api;

import com.calravel.commons.serialization.SerDes;
import com.calravel.rbm.RbmApi;
import com.calravel.rbm.data.Station;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import javax.annotation.Nullable;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads the RBM web API's XML: a station group ({@code List<Station>}) through {@link StationGroupResponseConverter},
 * any other simple-xml class (a {@link Station}, an {@link OnDemandOverview}) as it is; writes arrays of media
 * types as one comma separated value.
 */
class DataConverterFactory extends Converter.Factory {

    @Nullable
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Tested first: List<Station> is a ParameterizedType, so the Class branch below would
        // never match it.
        if (type instanceof ParameterizedType
                && ((ParameterizedType) type).getRawType() == List.class
                && ((ParameterizedType) type).getActualTypeArguments()[0] == Station.class) {
            return new StationGroupResponseConverter();
        }
        if (type instanceof Class) {
            final Class<?> cls = (Class<?>) type;
            // Reads the whole body as one string, then simple-xml deserializes it into the
            // requested class.
            return value -> SerDes.XML.get().deserialize(value.string(), cls);
        }
        // Returning null lets Retrofit ask the next converter factory. The same holds for
        // stringConverter.
        return null;
    }

    @Nullable
    @Override
    public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == RbmApi.MediaType[].class) {
            return new MediaTypeArrayStringConverter();
        }
        return null;
    }
}
