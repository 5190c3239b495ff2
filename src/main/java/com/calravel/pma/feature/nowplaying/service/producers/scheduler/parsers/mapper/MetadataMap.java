/*
 * Mapping metadata: paths lists source paths in order, and fields maps each output key to a format
 * string whose %N$s specifiers refer to paths by 1-based position. findRootPath derives a parent
 * path, and removeRootPath rebases every path onto it while sharing the same fields.
 */
package com.calravel.pma.feature.nowplaying.service.producers.scheduler.parsers.mapper;

import com.annimon.stream.Optional;
import com.calravel.commons.lang.Strings;

import java.util.Map;
import java.util.NoSuchElementException;

public class MetadataMap {
    static final String START_TIME = "startTime";
    static final String END_TIME = "endTime";
    static final String PLAY_DATE = "playDate";
    public final String[] paths;
    public final Map<String,String> fields;

    MetadataMap(Map<String,String> fields, String[] paths) {
        // The array is cloned, so later changes to the caller's array do not reach this map; the
        // fields map is shared as given.
        this.paths = paths.clone();
        this.fields = fields;
    }

    public Optional<String> findRootPath() {
        // Takes the part before the last dot of the prefix, so "a.b.c" gives "a.b"; a prefix with
        // no dot gives empty.
        return Strings.prefix(paths).flatMap(path -> {
            int idx = path.lastIndexOf('.');

            return idx < 0 ? Optional.<String>empty() : Optional.of(path.substring(0, idx));
        });
    }

    /**
     * Each path must begin with rootPath followed by a dot, and both are stripped. Root
     * "rss.channel" turns "rss.channel.item.title" into "item.title", while "rss.channelX.y"
     * throws. Order is kept so the field specifiers still line up.
     */
    public MetadataMap removeRootPath(String rootPath) {
        int n = paths.length;
        String[] relatedPaths = new String[n];
        int rootLen = rootPath.length();

        for (int i = 0; i < n; i++) {
            String path = paths[i];
            if (!path.startsWith(rootPath)) {
                throw new NoSuchElementException("Can't remove rootPath '" + rootPath + "' from '" + path + "'");
            }
            String relatedPath = path.substring(rootLen);
            if (relatedPath.isEmpty() || relatedPath.charAt(0) != '.') {
                throw new IllegalArgumentException("rootPath '" + rootPath + "' is not path for '" + path + "'");
            }
            relatedPaths[i] = relatedPath.substring(1);
        }

        return new MetadataMap(fields, relatedPaths);
    }
}
