/*
 * Streams the element's annotations whose type is exactly annotationType, cast to it. The match
 * compares classes by identity, so only that exact annotation type qualifies.
 */
package com.calravel.commons.lang.reflect;

import com.annimon.stream.Stream;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;

public final class Annotations {
    public static <A extends Annotation> Stream<A> on(AnnotatedElement element, final Class<A> annotationType) {
        return Stream.of(element.getAnnotations())
                .filter(annon -> annon.annotationType() == annotationType)
                .map(annon -> (A) annon);
    }
}
