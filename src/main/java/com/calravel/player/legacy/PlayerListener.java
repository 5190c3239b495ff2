/*
 * Defines the callbacks a player reports to: start, buffering percent, status changes with a chunk
 * value, errors and completion. onStart defaults to doing nothing, so implementers may skip it.
 * Composite forwards each callback, in list order, to every listener held in its inherited list.
 */
package com.calravel.player.legacy;

import androidx.annotation.Nullable;

import com.solvevia.common.ListContainter;

public interface PlayerListener {

    default void onStart() { }

    void onBufferingUpdate(int percent);

    /**
     * DefaultPlayer passes a chunk of 1 for a resume and 0 for every other status.
     */
    void onStatusUpdated(AudioServiceStatus status, long chunk);

    void onError(@Nullable Object what);

    void onCompletion();

    class Composite extends ListContainter<PlayerListener> implements PlayerListener {

        @Override
        public void onStart() {
            for (PlayerListener listener : list) listener.onStart();
        }

        @Override
        public void onBufferingUpdate(int percent) {
            for (PlayerListener listener : list) listener.onBufferingUpdate(percent);
        }

        @Override
        public void onStatusUpdated(AudioServiceStatus status, long chunk) {
            for (PlayerListener listener : list) listener.onStatusUpdated(status, chunk);
        }

        @Override
        public void onError(@Nullable Object what) {
            for (PlayerListener listener : list) listener.onError(what);
        }

        @Override
        public void onCompletion() {
            for (PlayerListener listener : list) listener.onCompletion();
        }
    }
}
