/*
 * Contract for a Now Playing event source that is driven by start and stop. Default implements
 * both as no-ops, and EMPTY is a shared producer that does nothing.
 */
package com.calravel.pra.nowplaying.service.producers;

public interface NpEventProducer {

    NpEventProducer EMPTY = new Default() {};


    void start();
    void stop();


    abstract class Default implements NpEventProducer {
        @Override
        public void start() {
        }

        @Override
        public void stop() {

        }
    }
}
