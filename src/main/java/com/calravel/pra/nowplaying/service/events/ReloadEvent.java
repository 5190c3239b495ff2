/*
 * ReloadEvent is an event with no value (Void) that only carries a time. Its constructors are
 * package-private, so code outside this package creates one only through empty() or atTime().
 */
package com.calravel.pra.nowplaying.service.events;

import org.threeten.bp.LocalDateTime;

public class ReloadEvent extends Event<Void, ReloadEvent, ReloadEvent.Builder> {

    ReloadEvent(Builder builder) {
        super(builder);
    }



    //region ********************************************* Static *************************************************
    public static ReloadEvent empty() {
        // The base Builder defaults the interval to LocalDateTime.MIN..LocalDateTime.MAX, so this
        // event has an unbounded interval.
        return new Builder().build();
    }

    public static ReloadEvent atTime(LocalDateTime dt) {
        // Only the start is replaced, so the interval runs from dt to LocalDateTime.MAX.
        return new Builder().start(dt).build();
    }
    //endregion
    //region ****************************************** Builder ***************************************************
    public static class Builder extends Event.Builder<Void, ReloadEvent, Builder> {

        Builder() {
            super();
        }

        Builder(ReloadEvent copy) {
            super(copy);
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
    //endregion



    @Override
    public Builder buildUpon() {
        return new Builder(this);
    }
}
