/*
 * A runtime-retained field annotation that carries the external name of a field; EnumConverter
 * reads it from enum constants to match input text.
 */
package com.calravel.commons.serialization;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SerializedName {
  String value();
}
