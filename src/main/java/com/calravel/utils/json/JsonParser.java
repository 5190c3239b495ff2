/*
 * Converts one JSONObject into a T or null; malformed input throws JSONException.
 */
package com.calravel.utils.json;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonParser<T> {
    @Nullable
    T parse(JSONObject value) throws JSONException;
}
