/*
 * Pairs field templates with the document paths that their positional arguments refer to. The
 * templates index into paths, so the order of the paths must be kept. findRootPath and
 * removeRootPath let list mappers split off a shared leading path.
 */
package com.calravel.pra.nowplaying.service.producers.scheduler.parsers.mapper;

import solvevia.common.Strings;

import com.annimon.stream.Optional;

import java.util.Map;
import java.util.NoSuchElementException;

public class MetadataMap {

    static final String END_TIME = "endTime";
    static final String PLAY_DATE = "playDate";
    static final String START_TIME = "startTime";
    public final String[] paths;
    public final Map<String, String> fields;

    /**
     * @param fieldsMap map in format &lt;fieldName, templateExpression able to
     * replace %[1..N]$s expressions&gt;
     * @param pathsArray path for data template expression
     * @see #removeRootPath(String)
     */
    MetadataMap(Map<String, String> fieldsMap, String[] pathsArray) {
        // Only the array is copied. The fields map is shared, including with the maps made by
        // removeRootPath.
        this.paths = pathsArray.clone();
        this.fields = fieldsMap;
    }

    public Optional<String> findRootPath() {
        return Strings.prefix(paths)
                .flatMap(path -> {
                    // The prefix is cut back to before its last dot. Without a dot there is no
                    // root path.
                    int lastIndex = path.lastIndexOf('.');
                    return lastIndex < 0
                            ? Optional.empty()
                            : Optional.of(path.substring(0, lastIndex));
                });
    }

    public MetadataMap removeRootPath(String rootPath) {
        int size = paths.length;
        String newPaths[] = new String[size];
        int rootPathSize = rootPath.length();
        String localPath;

        for (int i = 0; i < size; i++) {
            localPath = paths[i];

            // Each path must begin with rootPath followed by a dot, or an exception is thrown. For
            // example, list.song.title minus list becomes song.title, while listing.x or list
            // itself is rejected. An empty rootPath is accepted only by paths that start with a
            // dot.
            if (!localPath.startsWith(rootPath)) {
                throw new NoSuchElementException("Can't remove rootPath '" + rootPath + "' from '" + localPath + "'");
            }
            String left = localPath.substring(rootPathSize);
            if (left.isEmpty() || left.charAt(0) != '.') {
                throw new IllegalArgumentException("rootPath '" + rootPath + "' is not path for '" + localPath + "'");
            }
            newPaths[i] = left.substring(1);
        }
        return new MetadataMap(fields, newPaths);
    }

}
