/*
 * Event with no payload that marks a time, since the Void value type leaves only the interval to
 * carry meaning. The constructors are package-private, so instances come from the factories or a
 * Builder.
 */
package com.calravel.pma.feature.nowplaying.service.events;

import org.threeten.bp.LocalDateTime;

public class ReloadEvent extends Event<Void, ReloadEvent, ReloadEvent.Builder> {

    ReloadEvent(Builder builder) {
        super(builder);
    }

    @Override
    public ReloadEvent.Builder buildUpon() {
        return new Builder(this);
    }

    public static ReloadEvent empty() {
        return new Builder().build();
    }

    /**
     * Only the start is set, so the end stays at LocalDateTime.MAX from the default builder.
     */
    public static ReloadEvent atTime(LocalDateTime time) {
        return new Builder().start(time).build();
    }

    public static class Builder extends Event.Builder<Void, ReloadEvent, Builder> {

        Builder() {}

        Builder(ReloadEvent event) {
            super(event);
        }

        @Override
        public ReloadEvent build() {
            return new ReloadEvent(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
