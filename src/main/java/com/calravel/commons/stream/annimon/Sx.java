/*
 * Builds reusable Annimon Stream functions that combine Exceptional, Optional and Stream values.
 * Each method returns a stateless lambda. The stream helpers pull from the stream's iterator, so a
 * stream passed to them must not be used again afterwards.
 */
package com.calravel.commons.stream.annimon;

import com.annimon.stream.Exceptional;
import com.annimon.stream.IntPair;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.IndexedFunction;
import com.annimon.stream.function.Supplier;
import com.calravel.commons.func.Tuple;
import com.calravel.commons.func.Tuple2;

import java.util.Iterator;

public class Sx {

    public static <T, R> Function<Exceptional<T>, Exceptional<R>> flatMap(Function<T, Exceptional<R>> flatMapper) {
        // On failure the same Exceptional is recast and keeps its original exception. flatMapper
        // runs only on success.
        return e -> e.isPresent() ? flatMapper.apply(e.get()) : (Exceptional<R>) e;
    }

    public static <T> Function<Optional<T>, Exceptional<T>> recover(Supplier<Exceptional<T>> orElse) {
        // A present value becomes a successful Exceptional, and orElse is called only for an empty
        // Optional.
        return o -> o.isPresent() ?
                Exceptional.of(o::get) : orElse.get();
    }

    public static <T> Function<Stream<T>, Optional<Tuple2<T, Stream<T>>>> splitHeadTail() {
        return s -> {
            // The tail wraps the same iterator after its first element is taken. For example, [a,
            // b, c] gives (a, stream of b, c).
            Iterator<? extends T> it = s.iterator();
            return it.hasNext() ?
                    Optional.of(Tuple.of(it.next(), Stream.of(it))) :
                    Optional.empty();
        };
    }

    public static <T, R> Function<Stream<T>, R> singleOrAll(
            Function<? super T, ? extends R> singleMapper,
            Function<? super Stream<T>, ? extends R> allMapper) {
        return s -> {
            Iterator<? extends T> it = s.iterator();
            if (!it.hasNext()) {
                // An empty stream goes to allMapper, not singleMapper.
                return allMapper.apply(Stream.empty());
            }
            T head = it.next();
            if (!it.hasNext()) {
                return singleMapper.apply(head);
            } else {
                // With two or more elements, the consumed head is put back in front, so allMapper
                // sees the whole stream. For example, [a, b] is passed as a, b.
                return allMapper.apply(Stream.concat(Stream.of(head), Stream.of(it)));
            }
        };
    }

    public static <T, R> Function<Stream<T>, Optional<T>> single() {
        // Yields the element when there is exactly one. Zero or several elements give empty.
        return singleOrAll(Optional::of, nothing -> Optional.empty());
    }

    public static <T> Stream<T> toStreamOfNullable(Exceptional<T> exceptional) {
        // A failure and a null value both yield an empty stream, while a present value yields a
        // single element.
        return exceptional.map(Stream::ofNullable).getOrElse(Stream::empty);
    }

    public static <T, R> Function<Stream<IntPair<Optional<T>>>, Stream<R>> yieldForIntPair(IndexedFunction<? super T, ? extends R> mapper) {
        // Pairs whose Optional is empty are dropped. mapper receives the pair's int as the index,
        // together with the value.
        return s -> s
                .map(p -> p.getSecond().map(t -> mapper.apply(p.getFirst(), t)))
                .flatMap(Optional::stream);
    }

    public static <T, R> Function<Optional<T>, Optional<Tuple2<T, R>>> zipMap(Function<T, R> f) {
        return o -> o.map(t -> Tuple.of(t, f.apply(t)));
    }

    public static <T, R> Function<Optional<T>, Optional<Tuple2<T, R>>> zipFlatMap(Function<T, Optional<R>> f) {
        // Empty when either the input or f's result is empty; otherwise it pairs the input value
        // with f's value.
        return o -> o.flatMap(t -> f.apply(t).map(r -> Tuple.of(t, r)));
    }
}
