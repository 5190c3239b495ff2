/*
 * Holds parsed ICY metadata: key-value pairs plus the segments without a key, exposed through
 * read-only views of the collections passed in.
 */
package com.calravel.player.stream.icy;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class IcyMetadata {
    public final Map<String, String> data;
    public final List<String> other;

    public IcyMetadata(Map<String, String> data, List<String> other) {
        this.data = Collections.unmodifiableMap(data);
        this.other = Collections.unmodifiableList(other);
    }
}
