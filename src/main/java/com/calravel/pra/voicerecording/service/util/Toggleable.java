/*
 * Describes an on/off switch that publishes its state changes, with a helper that turns it off
 * once it has stayed on for a given time.
 */
package com.calravel.pra.voicerecording.service.util;

import io.reactivex.rxjava3.core.Observable;

public interface Toggleable {

    boolean isOn();
    void turnOn() ;
    void turnOff();
    Observable<Boolean> updates();

    default boolean isOff() {
        return !isOn();
    }

    default void toggle() {
        if (isOn()) turnOff();
        else turnOn();
    }

    /**
     * No reference to the timer is returned, so the caller has no way to cancel it.
     */
    static void setupOffTimer(Toggleable toggleable, long millis) {
        var timer = new TimerOnToggle(toggleable.updates());
        timer.schedule(millis, toggleable::turnOff);
    }

    static void setupOffTimer(Toggleable.Provider toggleable, long millis) {
        setupOffTimer(toggleable.asToggle(), millis);
    }

    interface Provider {
        Toggleable asToggle();
    }
}
