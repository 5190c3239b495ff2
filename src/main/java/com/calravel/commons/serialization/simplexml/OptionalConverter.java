/*
 * Adapts a Simple XML converter so that its result comes back inside one of three optional types:
 * java.util, Annimon Stream or Guava. Each kind class boxes one such optional behind Higher,
 * tagged by a witness type, and a matching factory creates present or empty boxes. read calls the
 * nested converter, wraps its result with the factory's of, and then unwraps it, so the caller
 * receives the library optional itself.
 */
package com.calravel.commons.serialization.simplexml;

import com.annimon.stream.function.Function;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

/**
 * Reads a value with a nested converter and wraps it in the optional type
 * produced by the given factory. Writing is not supported.
 */
public abstract class OptionalConverter<T> implements Converter<Object> {

    /**
     * Common type of the three optional kinds. The nested Witness class only serves as the type
     * tag in Higher and is never instantiated here.
     */
    public interface OptionalLike<T> extends Higher<OptionalLike.Witness, T> {
        /** Type witness for {@link OptionalLike}. */
        class Witness {
        }
    }

    /**
     * Encodes a container type applied to T, where WITNESS names the container. unwrap returns the
     * library object inside, and each kind narrows its return type.
     */
    public interface Higher<WITNESS, T> {
        Object unwrap();
    }

    public interface Functor<WITNESS> {
        <T, R> Higher<WITNESS, R> read(Function<? super T, ? extends R> mapper, Higher<WITNESS, T> source);
    }

    /**
     * Produces boxes around java.util.Optional.
     */
    public static class JavaOptionalLikeFactory implements OptionalLikeFactory<OptionalLike.Witness> {
        @Override
        public <T> JavaOptionalKind<T> empty() {
            return JavaOptionalKind.empty();
        }

        @Override
        public <T> JavaOptionalKind<T> of(T value) {
            return JavaOptionalKind.some(value);
        }
    }

    /**
     * Produces boxes around Annimon Stream's Optional.
     */
    public static class AnnimonOptionalLikeFactory implements OptionalLikeFactory<OptionalLike.Witness> {

        @Override
        public <T> AnnimonOptionalKind<T> empty() {
            return AnnimonOptionalKind.empty();
        }

        @Override
        public <T> AnnimonOptionalKind<T> of(T value) {
            return AnnimonOptionalKind.some(value);
        }
    }

    /**
     * Produces boxes around Guava's Optional, where empty maps to absent.
     */
    public static class GuavaOptionalLikeFactory implements OptionalLikeFactory<OptionalLike.Witness> {
        @Override
        public <T> GuavaOptionalKind<T> empty() {
            return GuavaOptionalKind.empty();
        }

        @Override
        public <T> GuavaOptionalKind<T> of(T value) {
            return GuavaOptionalKind.some(value);
        }
    }

    /**
     * Creates present and empty boxes for one witness. All three nested factories use
     * OptionalLike.Witness, so they are interchangeable by type.
     */
    public interface OptionalLikeFactory<WITNESS> {
        <T> Higher<WITNESS, T> empty();

        <T> Higher<WITNESS, T> of(T value);
    }

    /**
     * Holds a java.util.Optional. some uses Optional.of, which throws NullPointerException on
     * null, so a null value cannot be boxed here.
     */
    static final class JavaOptionalKind<T> implements OptionalLike<T> {
        private final java.util.Optional<T> boxed;

        private JavaOptionalKind(java.util.Optional<T> boxed) {
            this.boxed = boxed;
        }

        public static <T> JavaOptionalKind<T> empty() {
            return new JavaOptionalKind<>(java.util.Optional.empty());
        }

        public static <T> JavaOptionalKind<T> some(T value) {
            return new JavaOptionalKind<>(java.util.Optional.of(value));
        }

        @Override
        public java.util.Optional<T> unwrap() {
            return boxed;
        }
    }

    static class AnnimonOptionalKind<T> implements OptionalLike<T> {

        private final com.annimon.stream.Optional<T> boxed;

        private AnnimonOptionalKind(com.annimon.stream.Optional<T> boxed) {
            this.boxed = boxed;
        }

        public static <T> AnnimonOptionalKind<T> empty() {
            return new AnnimonOptionalKind<>(com.annimon.stream.Optional.<T>empty());
        }

        public static <T> AnnimonOptionalKind<T> some(T value) {
            return new AnnimonOptionalKind<>(com.annimon.stream.Optional.of(value));
        }

        @Override
        public com.annimon.stream.Optional<T> unwrap() {
            return boxed;
        }
    }

    /**
     * Holds a Guava Optional. As with the Java kind, Guava's Optional.of rejects null with
     * NullPointerException.
     */
    static class GuavaOptionalKind<T> implements OptionalLike<T> {

        private final com.google.common.base.Optional<T> boxed;

        private GuavaOptionalKind(com.google.common.base.Optional<T> boxed) {
            this.boxed = boxed;
        }

        public static <T> GuavaOptionalKind<T> empty() {
            return new GuavaOptionalKind<>(com.google.common.base.Optional.<T>absent());
        }

        public static <T> GuavaOptionalKind<T> some(T value) {
            return new GuavaOptionalKind<>(com.google.common.base.Optional.of(value));
        }

        @Override
        public com.google.common.base.Optional<T> unwrap() {
            return boxed;
        }
    }

    /**
     * Supplies the wrapper for each value read. Only its of is used in this class.
     */
    private final OptionalLikeFactory<T> optionalFactory;
    /**
     * Does the actual reading of the node. Its result is then wrapped.
     */
    private final Converter<T> nested;

    protected OptionalConverter(OptionalLikeFactory<T> optionalFactory,
                                Converter<T> nested) {
        this.optionalFactory = optionalFactory;
        this.nested = nested;
    }

    @Override
    public Object read(InputNode node) throws Exception {
        // The result is always a present optional and never the factory's empty. With the Java or
        // Guava kinds, a null result from the nested converter throws NullPointerException instead
        // of yielding an empty optional.
        return optionalFactory.of(nested.read(node)).unwrap();
    }

    @Override
    public void write(OutputNode node, Object field) throws Exception {
        // Always throws, so a field using this converter can be read but not serialized.
        throw new UnsupportedOperationException();
    }
}
