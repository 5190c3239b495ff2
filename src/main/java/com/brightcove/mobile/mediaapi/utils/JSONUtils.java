package com.brightcove.mobile.mediaapi.utils;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Utility class for working with org.json objects
 *
 */
public class JSONUtils {
    /**
     * Returns the names of the keys for the specified jsonObject, or null if it has none
     */
    public static String[] getNames(JSONObject jsonObject) {
        int length = jsonObject.length();
        if (length == 0) {
            return null;
        }
        Iterator iterator = jsonObject.keys();
        // The array is sized from length(), so the key iterator must yield exactly that many keys.
        String[] names = new String[length];
        int i = 0;
        while (iterator.hasNext()) {
            names[i] = (String)iterator.next();
            i++;
        }
        return names;
    }
}
