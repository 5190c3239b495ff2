/*
 * Converts between SongInfo and string maps using reflection over SongInfo's fields that carry
 * Mappable. The key is the annotation value, or the field name when that value is empty.
 * createSongInfo writes map values into those fields, and toMap reads them back out under the same
 * keys.
 */
package com.calravel.pma.feature.nowplaying.model;

import com.google.common.base.Strings;
import com.calravel.commons.func.Function;
import com.calravel.commons.func.JavaInterops;
import com.calravel.commons.func.JavaOps;
import com.calravel.commons.func.Tuple;
import com.calravel.commons.func.Tuple2;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.feature.nowplaying.service.SongInfo;
import com.calravel.pma.feature.nowplaying.service.producers.scheduler.parsers.mapper.Mappable;
import com.calravel.utils.LogUtils;

import java.util.stream.Stream;

import java.lang.reflect.Field;
import java.util.Map;

public class SongInfoMapper {

    public static SongInfo createSongInfo(final Map<String, String> attrs) {
        SongInfo songInfo = new SongInfo();
        return fillMappableFields(songInfo, attrs);
    }

    /**
     * Each field value is read and cast to String, so annotated fields must be String-typed. Keys
     * come from getMapping, which follows the same naming rule as fillMappableFields.
     */
    public static Map<String, String> toMap(SongInfo songInfo) {
        final Function<Field, String> get = LangUtils.uncheck(field -> (String) field.get(songInfo));
        return Stream.of(SongInfo.class.getDeclaredFields())
                .flatMap(SongInfoMapper::getMapping)
                .flatMap(JavaInterops.toJava(JavaOps.opt2stream(tuple -> tuple.map2ndNull(get))))
                .collect(JavaInterops.tuplesIntoMap());
    }

    /**
     * Returns an empty stream for fields without Mappable, so the flatMap in toMap drops them.
     */
    private static Stream<Tuple2<String, Field>> getMapping(Field field) {
        final Mappable column = field.getAnnotation(Mappable.class);
        if (column == null) {
            return Stream.empty();
        }
        String name = column.value();
        String key = name.isEmpty() ? field.getName() : name;
        return Stream.of(Tuple.of(key, field));
    }

    /**
     * Every annotated field is assigned: a missing or null attribute becomes "", and values are
     * trimmed, so " Song " is stored as "Song". An IllegalAccessException is logged, that field is
     * left unchanged, and the loop moves on to the next one.
     */
    private static SongInfo fillMappableFields(SongInfo ret, Map<String, String> attrs) {
        for (Field field : SongInfo.class.getDeclaredFields()) {
            final Mappable column = field.getAnnotation(Mappable.class);
            if (column == null) {
                continue;
            }
            String name = column.value();
            String key = name.isEmpty() ? field.getName() : name;
            final String value = Strings.nullToEmpty(attrs.get(key)).trim();
            try {
                field.set(ret, value);
            } catch (IllegalAccessException e) {
                LogUtils.w("BaseMapper", "Something wrong with annotation and data parsing", e);
            }
        }
        return ret;
    }
}
