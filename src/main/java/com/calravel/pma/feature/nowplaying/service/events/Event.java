package com.calravel.pma.feature.nowplaying.service.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.annimon.stream.Optional;
import com.google.common.base.MoreObjects;
import com.calravel.pra.common.DateTimeInterval;

import org.threeten.bp.LocalDateTime;

/**
 * Events hold immutable mappable fields of an event and implement fluent proxy for
 * modification.
 *
 * @param <T> Optional value that this event holds.
 * @param <E> Type of this event.
 */
@SuppressWarnings({"UnusedReturnValue", "WeakerAccess", "unchecked", "unused"})
public abstract class Event<T, E extends Event<T, E, B>, B extends Event.Builder<T, E, B>> {

    // Fields are final. Changes go through buildUpon and produce a new event.
    private final DateTimeInterval interval;
    private final Optional<T> value;

    protected Event(B builder) {
        this.interval = builder.interval;
        this.value = builder.value;
    }

    public DateTimeInterval getInterval() {
        return interval;
    }

    public Optional<T> getValue() {
        return value;
    }

    public LocalDateTime getStartTime() {
        return interval.getStart();
    }

    public LocalDateTime getEndTime() {
        return interval.getEnd();
    }

    // Returns a new event with the same start and value, and leaves this one unchanged.
    public E withEndTime(LocalDateTime end) {
        return buildUpon().end(end).build();
    }

    // Returns a new event with the same end and value.
    public E withStartTime(LocalDateTime start) {
        return buildUpon().start(start).build();
    }

    @NonNull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("interval", interval)
                .add("value", value)
                .toString();
    }

    public abstract B buildUpon();

    /**
     * Builder to construct an event from scratch or using an existing event.
     *
     * @param <T> Optional value that this event holds.
     * @param <E> Type of this event.
     * @param <B> Type of this builder.
     */
    @SuppressWarnings({"WeakerAccess", "unchecked"})
    public abstract static class Builder <T, E extends Event<T, E, B>, B extends Builder<T, E, B>> {
        DateTimeInterval interval;
        Optional<T> value;

        public Builder() {
            // The default interval spans LocalDateTime.MIN to MAX, and the default value is empty.
            this.interval = new DateTimeInterval(LocalDateTime.MIN, LocalDateTime.MAX);
            this.value = Optional.empty();
        }

        // Starts from the event's current interval and value, so only fields set afterwards
        // differ.
        public Builder(E event) {
            this.interval = event.getInterval();
            this.value = event.getValue();
        }

        public B interval(DateTimeInterval interval) {
            this.interval = interval;
            return self();
        }

        public B start(LocalDateTime start) {
            // Keeps the current end, so start and end calls can be chained in either order.
            this.interval = new DateTimeInterval(start, interval.getEnd());
            return self();
        }

        public B end(LocalDateTime end) {
            this.interval = new DateTimeInterval(interval.getStart(), end);
            return self();
        }

        public B value(@Nullable T value) {
            // A null value becomes an empty Optional.
            this.value = Optional.ofNullable(value);
            return self();
        }

        public B value(Optional<T> value) {
            this.value = value;
            return self();
        }

        public abstract E build();

        // Lets the inherited setters return the concrete builder type for chaining without casts.
        protected abstract B self();
    }

}
