/*
 * Shared base for mappers. It holds the metadata map and a dot splitter for subclasses, and fills
 * a new SongInfo from a key-value map by reflection.
 */
package com.calravel.pra.nowplaying.service.producers.scheduler.parsers.mapper;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.calravel.pra.nowplaying.service.SongInfo;
import com.calravel.utils.LogUtils;

import java.lang.reflect.Field;
import java.util.Map;

abstract class BaseMapper<T> implements Mapper<T> {

    final Splitter pathSplitter = Splitter.on('.');
    final MetadataMap metadataMap;

    BaseMapper(final MetadataMap metadataMap) {
        this.metadataMap = metadataMap;
    }

    static SongInfo createSongInfo(Map<String, String> dataMap) {
        final SongInfo songInfo = new SongInfo();
        return fillMappableFields(songInfo, dataMap);
    }

    /**
     * Each declared SongInfo field marked Mappable reads the map key named by the annotation, or
     * its field name when that value is empty. A missing key becomes an empty string, and values
     * are trimmed. A field that reflection may not set is logged and skipped.
     */
    private static SongInfo fillMappableFields(SongInfo songInfo, Map<String, String> dataMap) {
        for (Field field : SongInfo.class.getDeclaredFields()) {
            final Mappable annotation = field.getAnnotation(Mappable.class);
            if (annotation != null) {
                String name = annotation.value();
                if (name.isEmpty()) {
                    name = field.getName();
                }
                String value = Strings.nullToEmpty(dataMap.get(name)).trim();
                try {
                    field.set(songInfo, value);
                } catch (IllegalAccessException e) {
                    LogUtils.w("BaseMapper", "Something wrong with annotation and data parsing", e);
                }
            }
        }
        return songInfo;
    }

}
