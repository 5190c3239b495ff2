/*
 * Resolves a key path in a JSON object by following every segment but the last as a nested object
 * and reading the last one as a string from the object reached, logging and returning empty when a
 * nested step is missing or is not an object.
 */
package com.calravel.pra.nowplaying.service.producers.scheduler.parsers.mapper;

import android.util.Log;

import com.solvevia.lang.LangUtils;
import com.annimon.stream.Optional;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SnapshotJsonMapper extends SnapshotBaseMapper<JSONObject> {
    private static final String TAG = "SnapshotJsonMapper";

    public SnapshotJsonMapper(MetadataMap metadataMap) {
        super(metadataMap);
    }

    @Override
    protected Optional<String> findValue(JSONObject element, List<String> xpath) {
        int xPathSize = xpath.size();
        int key = 0;
        JSONObject cursor = element;
        // For the path [a, b, c] the loop descends into a and then b, and c is read below. A
        // one-segment path skips the loop and reads directly from element.
        while (key < xPathSize - 1) {
            String keyName = xpath.get(key);
            try {
                cursor = cursor.getJSONObject(keyName);
                key++;
            } catch (JSONException e) {
                Log.w(TAG, String.format("Json parsing error for path %s, segment %s. Cause: %s", xpath, keyName, e.getMessage()));
                return Optional.empty();
            }
        }
        return Optional.ofNullable(LangUtils.optString(cursor, xpath.get(xPathSize - 1)));
    }
}
