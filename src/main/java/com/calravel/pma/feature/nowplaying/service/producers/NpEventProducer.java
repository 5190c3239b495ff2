/*
 * Start/stop lifecycle for now-playing producers; the defaults and EMPTY do nothing.
 */
package com.calravel.pma.feature.nowplaying.service.producers;

public interface NpEventProducer {

    default void start() {
    }

    default void stop() {
    }

    NpEventProducer EMPTY = new NpEventProducer() {};
}
