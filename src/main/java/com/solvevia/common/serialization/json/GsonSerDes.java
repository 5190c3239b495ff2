/*
 * Implements SerDes with one default-configured Gson instance, turning objects into JSON text and
 * parsing JSON text back into a requested class.
 */
package com.solvevia.common.serialization.json;

import com.calravel.commons.serialization.SerDes;
import com.google.gson.Gson;

public class GsonSerDes implements SerDes {
    private final Gson mGson;

    public GsonSerDes() {
        this.mGson = new Gson();
    }

    @Override
    public String serialize(Object object) {
        return mGson.toJson(object);
    }

    @Override
    public <T> T deserialize(String str, Class<T> clazz) {
        return mGson.fromJson(str, clazz);
    }
}
