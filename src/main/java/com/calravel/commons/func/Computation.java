/*
 * Models the state of a task as one of four immutable cases: idle, running with an optional
 * progress update, succeeded with data, or failed with an error. The constructor is private, so
 * only the nested cases exist, and each answers exactly one of the is-queries with true. An
 * accessor for a value the current case does not hold throws instead of returning null. Callers
 * therefore check the state first or use the doIf hooks, which run only for the matching case and
 * return the same instance for chaining.
 */
package com.calravel.commons.func;

import com.annimon.stream.function.BooleanConsumer;
import com.calravel.commons.lang.LangUtils;

@SuppressWarnings("unchecked")
public abstract class Computation<U, T, E> {

    private Computation() {
    }

    public static <U, T, E> Computation<U, T, E> idle() {
        return new Idle<>();
    }

    public static <U, T, E> Computation<U, T, E> running(U updates) {
        return new Running<U, T, E>(updates);
    }

    public static <U, T, E> Computation<U, T, E> success(T data) {
        return new Success<U, T, E>(data);
    }

    public static <U, T, E> Computation<U, T, E> failure(E error) {
        return new Failure<U, T, E>(error);
    }

    /**
     * For tasks with no progress value; the update is null.
     */
    public static <T, E> Computation<Void, T, E>  running() {
        return new Running<>(null);
    }

    /**
     * A success with no payload; getData returns null.
     */
    public static <U, E> Computation<U, Void, E> success() {
        return new Success<>(null);
    }

    public abstract U getUpdate();
    public abstract T getData();
    public abstract E getError();

    public abstract boolean isSuccess();
    public abstract boolean isFailed();
    public abstract boolean isIdle();
    public abstract boolean isRunning();

    /**
     * True only for Success and Failure; Idle and Running both count as not completed.
     */
    public boolean isCompleted() {
        return isSuccess() || isFailed();
    }

    public boolean isNotRunning() {
        return !isRunning();
    }

    /**
     * Only a success applies f. The other cases are rebuilt with the same update or error under
     * the new data type, and f is not called. For example, success(2).map(x -> x * 10) gives
     * Success(20), while failure(e).map(...) stays Failure(e).
     */
    public <R> Computation<U, R, E> map(Function<? super T, ? extends R> f) {
        return isIdle() ? new Idle<>() : isRunning()
                    ? new Running<>(getUpdate())
                    : (isFailed()
                        ? new Failure<>(getError())
                        : new Success<>(f.apply(getData())));
    }

    /**
     * Unlike the doIf hooks, this always runs the action, passing true while running and false for
     * any other case.
     */
    public Computation<U, T, E> doForRunning(BooleanConsumer action) {
        action.accept(isRunning());
        return this;
    }

    public Computation<U, T, E> doIfRunning(Consumer<? super U> action) {
        if (isRunning()) {
            action.accept(getUpdate());
        }
        return this;
    }

    public Computation<U, T, E> doIfRunning(Runnable action) {
        if (isRunning()) {
            action.run();
        }
        return this;
    }

    public Computation<U, T, E> doIfSuccess(Consumer<? super T> action) {
        if (isSuccess()) {
            action.accept(getData());
        }
        return this;
    }

    public Computation<U, T, E> doIfFailure(Consumer<? super E> action) {
        if (isFailed()) {
            action.accept(getError());
        }
        return this;
    }

    /**
     * Runs for both success and failure but passes neither value.
     */
    public Computation<U, T, E> doIfCompleted(Runnable action) {
        if (isCompleted()) {
            action.run();
        }
        return this;
    }

    /**
     * Holds the error; getUpdate and getData throw.
     */
    private static final class Failure<U, T, E> extends Computation<U, T, E> {

        private final E err;

        Failure(E err) {
            this.err = err;
        }

        @Override
        public U getUpdate() {
            throw LangUtils.error("No update");
        }

        @Override
        public T getData() {
            throw LangUtils.error("error");
        }

        @Override
        public E getError() {
            return err;
        }

        @Override
        public String toString() {
            return "Failure(" + err + ")";
        }

        @Override
        public boolean isSuccess() {
            return false;
        }

        @Override
        public boolean isFailed() {
            return true;
        }

        @Override
        public boolean isRunning() {
            return false;
        }

        @Override
        public boolean isIdle() {
            return false;
        }
    }

    /**
     * The state before the task starts: every accessor throws, and toString reads Empty.
     */
    private static final class Idle<U, T, E> extends Computation<U, T, E> {

        private Idle() {
        }

        @Override
        public U getUpdate() {
            throw LangUtils.error("No updates");
        }

        @Override
        public T getData() {
            throw LangUtils.error("No data yet");
        }

        @Override
        public E getError() {
            throw LangUtils.error("No error");
        }

        @Override
        public boolean isSuccess() {
            return false;
        }

        @Override
        public boolean isFailed() {
            return false;
        }

        @Override
        public boolean isIdle() {
            return true;
        }

        @Override
        public boolean isRunning() {
            return false;
        }

        @Override
        public String toString() {
            return "Empty";
        }
    }

    /**
     * Holds the latest update, which may be null; the data and error accessors throw.
     */
    private static final class Running<U, T, E> extends Computation<U, T, E> {

        private final U update;

        Running(U update) {
            this.update = update;
        }

        @Override
        public U getUpdate() {
            return update;
        }

        @Override
        public T getData() {
            throw LangUtils.error("No data yet");
        }

        @Override
        public E getError() {
            throw LangUtils.error("No error");
        }

        @Override
        public String toString() {
            return "Running(" + update + ")";
        }

        @Override
        public boolean isSuccess() {
            return false;
        }

        @Override
        public boolean isFailed() {
            return false;
        }

        @Override
        public boolean isIdle() {
            return false;
        }

        @Override
        public boolean isRunning() {
            return true;
        }
    }

    /**
     * Holds the result, which may be null; the update and error accessors throw.
     */
    private static final class Success<U, T, E> extends Computation<U, T, E> {

        private final T data;

        Success(T data) {
            this.data = data;
        }

        @Override
        public U getUpdate() {
            throw LangUtils.error("No update");
        }

        @Override
        public T getData() {
            return data;
        }

        @Override
        public E getError() {
            throw LangUtils.error("No error");
        }

        @Override
        public String toString() {
            return "Success(" + data + ")";
        }

        @Override
        public boolean isSuccess() {
            return true;
        }

        @Override
        public boolean isFailed() {
            return false;
        }

        @Override
        public boolean isIdle() {
            return false;
        }

        @Override
        public boolean isRunning() {
            return false;
        }
    }
}
