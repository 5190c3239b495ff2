package com.solvevia.lang;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class that holds only static members.
 */
@Retention( RetentionPolicy.SOURCE )
@Target( ElementType.TYPE )
public @interface Utility {
}
