/*
 * Decodes raw ICY metadata bytes with the given charset, trims the text, splits it on semicolons
 * and sorts each segment into an IcyMetadata.
 */
package com.calravel.player.stream.icy;

import android.util.Log;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IcyMetadataParser {
    private static final String TAG = "IcyMetadataParser";

    public static IcyMetadata parse(byte[] s, Charset charset) {
        Log.v(TAG, "parse() called with: s = [" + s + "]");
        Map<String, String> data = new HashMap<>(5);
        List<String> other = new ArrayList<>(5);
        String meta = new String(s, charset).trim();
        for (String pair : meta.split(";")) {
            // A segment counts as a pair only when '=' appears after its first character. Other
            // segments, including empty ones between semicolons, go to other.
            int idx = pair.indexOf('=');
            if (idx > 0) {
                int l = idx + 1;
                boolean haveValue = l < pair.length();
                // Stripping needs at least two characters after '=', both single quotes at the
                // ends. So StreamTitle='Song' gives Song, while k=' keeps the lone quote as its
                // value.
                boolean quoted = haveValue && pair.length() - l > 1
                        && pair.charAt(l) == '\'' && pair.charAt(pair.length() - 1) == '\'';
                String key = pair.substring(0, idx);
                String value;
                if (quoted) value = pair.substring(l + 1, pair.length() - 1);
                else if (haveValue) value = pair.substring(l);
                else value = "";
                // A segment that ends at '=' maps to an empty string, and a repeated key keeps the
                // last value.
                data.put(key, value);
            } else {
                other.add(pair);
            }
        }
        return new IcyMetadata(data, other);
    }
}
