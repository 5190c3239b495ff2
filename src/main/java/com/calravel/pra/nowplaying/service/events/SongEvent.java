/*
 * SongEvent carries an optional SongInfo over a time interval. Unlike ReloadEvent, its Builder
 * constructors are public, so loaders in other packages can build song events directly.
 */
package com.calravel.pra.nowplaying.service.events;

import com.calravel.pra.nowplaying.service.SongInfo;

public class SongEvent extends Event<SongInfo, SongEvent, SongEvent.Builder> {

    SongEvent(Builder builder) {
        super(builder);
    }


    //region ********************************************* Build Upon **********************************************
    @Override
    public Builder buildUpon() {
        // This copies the interval and value into a new Builder, which lets withStartTime and
        // withEndTime return a changed SongEvent.
        return new Builder(this);
    }
    //endregion

    //region ****************************************** Builder ***************************************************
    public static class Builder extends Event.Builder<SongInfo, SongEvent, Builder> {

        public Builder() {
            super();
        }

        public Builder(SongEvent copy) {
            super(copy);
        }

        @Override
        public SongEvent build() {
            return new SongEvent(this);
        }

        @Override
        protected Builder self() {
            // Returning this keeps chained builder calls typed as SongEvent.Builder.
            return this;
        }
    }
    //endregion

}
