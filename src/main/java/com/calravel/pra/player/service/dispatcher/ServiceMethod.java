package com.calravel.pra.player.service.dispatcher;

import android.net.Uri;

import com.annimon.stream.Optional;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * A method of a mapping interface that answers the URIs matching its {@link Path} template: each {@code #}
 * segment of the path is passed as an {@code int} argument, in order; {@link Query} arguments are taken from
 * the URI's query.
 */
public final class ServiceMethod {

    /** URI path template of a method, relative to the dispatcher's base URI ({@code #} = a number). */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Path {
        String value();
    }

    /** Name of the URI query parameter passed as this argument. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.PARAMETER)
    public @interface Query {
        String value();
    }

    final String uriPathTemplate;
    private final Method method;

    private ServiceMethod(String uriPathTemplate, Method method) {
        this.uriPathTemplate = uriPathTemplate;
        this.method = method;
        method.setAccessible(true); // mapping interfaces need not be public
    }

    static Optional<ServiceMethod> fromMethod(Method method) {
        Path path = method.getAnnotation(Path.class);
        // Methods without @Path are never served.
        return path == null ? Optional.empty() : Optional.of(new ServiceMethod(path.value(), method));
    }

    Object apply(Object impl, Uri uri) throws Exception {
        Class<?>[] types = method.getParameterTypes();
        Annotation[][] annotations = method.getParameterAnnotations();
        Object[] args = new Object[types.length];
        List<String> segments = uri.getPathSegments();
        String[] template = uriPathTemplate.split("/");
        // Counts the segments that come before the template's own. Template /root/live/# splits
        // into 4 parts (3 real), so /browser/root/live/5 gives 4 - 3 = 1.
        int segmentOffset = segments.size() - (template.length - 1);
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            Query query = findQuery(annotations[i]);
            if (query != null) {
                // Null when the URI lacks this parameter.
                args[i] = uri.getQueryParameter(query.value());
                continue;
            }
            // Each int argument takes the template's next # in order, so there must be no more int
            // arguments than # segments.
            while (!"#".equals(template[next])) {
                next++;
            }
            // A segment that isn't a number throws NumberFormatException.
            args[i] = Integer.parseInt(segments.get(segmentOffset + next - 1));
            next++;
        }
        try {
            return method.invoke(impl, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // Rethrows the mapping method's own exception, so callers see it instead of the
            // reflection wrapper.
            throw cause instanceof Exception ? (Exception) cause : e;
        }
    }

    private static Query findQuery(Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if (annotation instanceof Query) {
                return (Query) annotation;
            }
        }
        return null;
    }
}
