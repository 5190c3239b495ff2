package com.calravel.pra.nowplaying.service.events;

import androidx.annotation.Nullable;

import com.annimon.stream.Optional;
import com.calravel.pra.common.DateTimeInterval;

import org.threeten.bp.LocalDateTime;

/**
 * Base class of Now Playing events: a time interval with an optional value.
 * Each subclass pairs with its own {@link Builder}, so that {@link #withStartTime}, {@link #withEndTime} and the
 * builder methods return the concrete event and builder types.
 *
 * @param <T> The type of data the Event contains
 * @param <E> This Event type
 * @param <B> The Event Builder type
 */
public abstract class Event<T, E extends Event<T, E, B>, B extends Event.Builder<T, E, B>> {

    private final DateTimeInterval interval;
    private final Optional<T>      value;

    /**
     * Takes the builder's interval and value as they are at build time; later builder calls do not
     * change this event.
     */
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

    /**
     * Returns a new event with the same start and value; this event is left unchanged.
     */
    public E withEndTime(LocalDateTime end) {
        return buildUpon().end(end).build();
    }

    public E withStartTime(LocalDateTime start) {
        return buildUpon().start(start).build();
    }



    //region ***************************************** Builder **********************************************************
    public static abstract class Builder<
            T,
            E extends Event<T, E, B>,
            B extends Builder<T, E, B>> {

        DateTimeInterval interval;
        Optional<T>      value;

        public Builder() {
            // A fresh builder spans LocalDateTime.MIN to MAX with no value.
            // ScheduledEventProducer.reloadAfter treats an end of MAX as having no known end.
            this.interval = new DateTimeInterval(LocalDateTime.MIN, LocalDateTime.MAX);
            this.value = Optional.empty();
        }

        public Builder(E copy) {
            this.interval = copy.getInterval();
            this.value = copy.getValue();
        }

        public B interval(DateTimeInterval interval) {
            this.interval = interval;
            return self();
        }

        public B start(LocalDateTime start) {
            // start() and end() each keep the other bound, so they can be called in either order.
            this.interval = new DateTimeInterval(start, this.interval.getEnd());
            return self();
        }

        public B end(LocalDateTime end) {
            this.interval = new DateTimeInterval(this.interval.getStart(), end);
            return self();
        }

        public B value(@Nullable T value) {
            // A null value is stored as an empty Optional, never as null.
            this.value = Optional.ofNullable(value);
            return self();
        }

        //region ******************************** Value Optional ********************************************************
        public B value(Optional<T> value) {
            this.value = value;
            return self();
        }
        //endregion



        public abstract E build();
        /**
         * Lets the base setters return the concrete builder type, so calls can be chained.
         */
        protected abstract B self();
    }
    //endregion



    /**
     * This method is essential to the Builder pattern for this class. Every subclass must implement this method as
     * follows:
     * <pre>
     *     <blockquote>{@code
     *     public SongEvent.Builder buildUpon() {
     *         return new SongEvent.Builder(this);
     *     }
     *     }</blockquote>
     * </pre>
     */
    public abstract B buildUpon();

}
