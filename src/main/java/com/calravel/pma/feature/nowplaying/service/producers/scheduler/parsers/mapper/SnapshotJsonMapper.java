/*
 * Resolves a dotted path in a JSON object. Every segment except the last descends into a nested
 * object, and the last is read as a string from the final object through LangUtils.optString. A
 * single-segment path reads directly from the given object.
 */
package com.calravel.pma.feature.nowplaying.service.producers.scheduler.parsers.mapper;

import android.util.Log;

import com.annimon.stream.Optional;
import com.calravel.commons.lang.LangUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SnapshotJsonMapper extends SnapshotBaseMapper<JSONObject> {
    private static final String TAG = "SnapshotJsonMapper";

    public SnapshotJsonMapper(MetadataMap metadataMap) {
        super(metadataMap);
    }

    @Override
    protected Optional<String> findValue(JSONObject map, List<String> path) {
        int lastIndex = path.size() -1;
        int i = 0;

        try {
            while (i < lastIndex) {
                String key = path.get(i++);
                map = map.getJSONObject(key);
            }
        } catch (JSONException error) {
            // i was incremented before the failing lookup, so --i points back at the segment that
            // failed. The empty result becomes "" in the base mapper.
            Log.w(TAG, String.format("Json parsing error for path %s, segment %s. Cause: %s", path, path.get(--i), error.getMessage()));

            return Optional.empty();
        }
        return Optional.ofNullable(LangUtils.optString(map, path.get(lastIndex)));
    }
}
