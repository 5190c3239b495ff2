/*
 * Pairs a SongInfo with its time interval. buildUpon copies both into a new Builder, so the
 * inherited withStartTime and withEndTime return new events and leave this one unchanged.
 */
package com.calravel.pma.feature.nowplaying.service.events;

import com.calravel.pma.feature.nowplaying.service.SongInfo;

/**
 * {@link Event} of type {@link SongInfo}.
 */
public class SongEvent extends Event<SongInfo, SongEvent, SongEvent.Builder> {

    SongEvent(Builder builder) {
        super(builder);
    }

    @Override
    public SongEvent.Builder buildUpon() {
        return new Builder(this);
    }

    public static class Builder extends Event.Builder<SongInfo, SongEvent, SongEvent.Builder> {

        /**
         * A fresh builder starts with an interval from LocalDateTime.MIN to MAX and no song.
         */
        public Builder() {}

        public Builder(SongEvent songEvent) {
            super(songEvent);
        }

        @Override
        public SongEvent build() {
            return new SongEvent(this);
        }

        @Override
        protected SongEvent.Builder self() {
            return this;
        }
    }
}
