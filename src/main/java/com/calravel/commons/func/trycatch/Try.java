/*
 * Holds the result of running a Callable or Action: a Success with the value, which may be null,
 * or a Failure with the thrown Exception. The factories of and run catch any Exception from the
 * call and wrap it, so callers branch on isSuccess or getException instead of catching; Errors and
 * other non-Exception throwables still propagate. The package-private constructor keeps subclasses
 * inside this package. Both subclasses define equality by what they hold, so two successes with
 * equal values compare equal.
 */
package com.calravel.commons.func.trycatch;

import androidx.annotation.Nullable;

import com.google.common.base.Objects;

import java.util.concurrent.Callable;

/**
 * The outcome of a computation: its value, or the exception it threw.
 */
public abstract class Try<T> {

    Try() {
    }

    public static <T> Try<T> of(Callable<T> callable) {
        try {
            return success(callable.call());
        } catch (Exception e) {
            return failure(e);
        }
    }

    /**
     * A completed action yields a success whose get returns null.
     */
    public static Try<Void> run(Action runnable) {
        try {
            runnable.run();
            return success(null);
        } catch (Exception e) {
            return failure(e);
        }
    }

    public static <T> Try<T> success(@Nullable T value) {
        return new Success<>(value);
    }

    public static <T> Try<T> failure(Exception exception) {
        return new Failure<>(exception);
    }

    /** A computation without a value. */
    @FunctionalInterface
    public interface Action {
        void run() throws Exception;
    }

    /** The value; on a failure, a RuntimeException caused by its exception. */
    public abstract T get();

    /** The exception of a failure; null on a success. */
    @Nullable
    public abstract Exception getException();

    public abstract boolean isSuccess();

    public final boolean isFailure() {
        return !isSuccess();
    }

    private static final class Success<T> extends Try<T> {
        private final T value;

        Success(T value) {
            this.value = value;
        }

        @Override
        public T get() {
            return value;
        }

        @Nullable
        @Override
        public Exception getException() {
            return null;
        }

        @Override
        public boolean isSuccess() {
            return true;
        }

        @Override
        public boolean equals(Object obj) {
            // Guava's Objects.equal treats two null values as equal; a Success never equals a
            // Failure.
            return obj instanceof Success && Objects.equal(value, ((Success<?>) obj).value);
        }

        @Override
        public int hashCode() {
            return value == null ? 0 : value.hashCode();
        }
    }

    private static final class Failure<T> extends Try<T> {
        private final Exception exception;

        Failure(Exception exception) {
            this.exception = exception;
        }

        @Override
        public T get() {
            // Never returns a value; the stored exception becomes the cause of the thrown
            // RuntimeException, so its stack trace is kept.
            throw new RuntimeException("value in unavailable due to", exception);
        }

        @Override
        public Exception getException() {
            return exception;
        }

        @Override
        public boolean isSuccess() {
            return false;
        }

        @Override
        public boolean equals(Object obj) {
            // Exception keeps Object's identity equals, so two failures are equal only when they
            // hold the same exception instance.
            return obj instanceof Failure && Objects.equal(exception, ((Failure<?>) obj).exception);
        }

        @Override
        public int hashCode() {
            return exception == null ? 0 : exception.hashCode();
        }
    }
}
