/*
 * Reads Simple XML node text into enum constants by the names set with SerializedName on each
 * constant. The constructor builds a name-to-constant map once, by reflection. read passes the
 * node text to deserialize, which looks the text up and hands any unmatched text to a fallback
 * strategy. Writing is not supported.
 */
package com.calravel.commons.serialization.simplexml;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.google.common.base.Strings;
import com.calravel.commons.func.Function;
import com.calravel.commons.func.Tuple;
import com.calravel.commons.func.Tuple2;
import com.calravel.commons.lang.LangUtils;
import com.calravel.commons.lang.reflect.Annotations;
import com.calravel.commons.serialization.SerializedName;

import java.lang.reflect.Field;
import java.util.Map;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public abstract class EnumConverter<E extends Enum<E>> implements Converter<E> {
    /**
     * Called with the normalised text when no constant matches. Whatever it returns, including
     * null, is the result.
     */
    private final Function<String, E> unknownValueStrategy;
    private final Map<String, E> mapping;

    @SuppressWarnings("unchecked")
    protected EnumConverter(Class<E> enumType, Function<String, E> unknownValueStrategy) {
        this.unknownValueStrategy = unknownValueStrategy;
        // Only enum constants that carry SerializedName enter the map, so a constant without it
        // can never be read. The value comes from the static field via get(null).
        this.mapping = Stream.of(enumType.getFields())
                .filter(Field::isEnumConstant)
                .flatMap(EnumConverter::fieldMapping)
                .collect(Collectors.toMap(Tuple2::get1, t -> (E) LangUtils.tryIt(() -> t.get2().get(null))));
    }

    protected EnumConverter(E defValue) {
        // Every unmatched text maps to defValue. For example, with defValue UNKNOWN, text that no
        // constant declares yields UNKNOWN.
        this(defValue.getDeclaringClass(), constant(defValue));
    }

    @Override
    public E read(InputNode node) throws Exception {
        return deserialize(node.getValue());
    }

    @Override
    public void write(OutputNode node, E value) throws Exception {
        // Always throws, so serializing a field that uses this converter fails.
        throw new UnsupportedOperationException();
    }

    public E deserialize(String value) {
        // A missing value is treated as an empty string, so neither the map lookup nor the
        // strategy receives null.
        value = Strings.nullToEmpty(value);
        E result = mapping.get(value);
        return result == null ? unknownValueStrategy.apply(value) : result;
    }

    private static Stream<Tuple2<String, Field>> fieldMapping(Field f) {
        return Annotations.on(f, SerializedName.class).map(n -> Tuple.of(n.value(), f));
    }

    private static <T, R> Function<T, R> constant(R value) {
        return (ignored) -> value;
    }
}
