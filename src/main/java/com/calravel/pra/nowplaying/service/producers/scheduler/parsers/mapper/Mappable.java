package com.calravel.pra.nowplaying.service.producers.scheduler.parsers.mapper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that is filled from mapped data. By default the key is the
 * field's own name.
 * @see #value()
 * @see MetadataMap
 * @see SnapshotXmlMapper
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Mappable {

  /**
   * Key of the mapped value; empty means the field name.
   */
  String value() default "";
}
