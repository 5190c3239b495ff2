/*
 * Wraps suppliers so their results are reused instead of recomputed.
 */
package com.calravel.commons.stream.annimon;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Supplier;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class Suppliers {

    // buffers elements as they are consumed; once the underlying stream is closed, only the buffer is replayed
    public static <T> Supplier<Stream<T>> memoizeStream(Supplier<Stream<T>> stream) {
        final ArrayList<T> dataBuffer = new ArrayList<>(100);
        final AtomicBoolean completedFlag = new AtomicBoolean(false);
        return () -> {
            // Once a stream handed out here has been closed, later calls replay the buffer; until
            // then each call clears it and records again.
            if (completedFlag.get()) {
                return Stream.of(dataBuffer);
            }
            dataBuffer.clear();
            return Stream.concat(Stream.of(dataBuffer), stream.get().peek(dataBuffer::add).onClose(() -> completedFlag.set(true)));
        };
    }

    public static <T> Supplier<T> memoize(Supplier<T> supplier) {
        // Guava's memoize calls the given supplier on the first get only and returns that value
        // afterwards.
        return com.google.common.base.Suppliers.memoize(supplier::get)::get;
    }

}
