/*
 * Failed branch of Try that keeps an exception in place of a value. It reports isSuccess as false
 * and gives an empty Optional. Both get and orThrowRuntime throw a RuntimeException that wraps the
 * stored exception.
 */
package com.solvevia.func.trycatch;

import com.annimon.stream.Optional;
import com.google.common.base.Objects;

public class Failure<T> extends Try<T> {

    public final Exception exception;

    public Failure( Exception exception ) {
        this.exception = exception;
    }

    @Override
    public Exception getException() {
        return exception;
    }

    @Override
    public T orThrowRuntime() {
        throw new RuntimeException( exception );
    }

    @Override
    protected Optional<T> toOptional() {
        return Optional.empty();
    }

    @Override
    public T get() {
        throw new RuntimeException( "value in unavailable due to", exception );
    }

    @Override
    public boolean isSuccess() {
        return false;
    }

    @Override
    public boolean equals( Object obj ) {
        // Exception does not override equals, so two failures count as equal only when they share
        // one exception instance, unless a subclass defines its own equality.
        if ( !( obj instanceof Failure ) ) return false;
        Failure<?> failure = (Failure<?>) obj;
        return Objects.equal( exception, failure.exception );
    }

    @Override
    public int hashCode() {
        // Matches equals: a null exception hashes to 0, like Objects.equal treating two nulls as
        // equal.
        return exception == null ? 0 : exception.hashCode();
    }
}
