package com.calravel.pma.feature.nowplaying.service.producers.scheduler.parsers.mapper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks object fields that contain values parsed by {@link Mapper}, such as
 * {@link ListJsonMapper} or/and {@link ListXmlMapper}
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Mappable {
    /**
     * @return Path for the field in the processed list
     */
    String  value() default "";
}
