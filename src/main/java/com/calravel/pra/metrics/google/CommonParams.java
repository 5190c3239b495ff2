/*
 * Base class for parameter objects, supplying a connected_interface value that is worked out when
 * the event is logged, plus an optional extend_session number.
 */
package com.calravel.pra.metrics.google;

import com.annimon.stream.function.Supplier;
import com.calravel.pra.metrics.ConnectedInterface;
import com.calravel.pra.player.BluetoothHelper;
import com.calravel.pra.player.cast.CastHelper;

class CommonParams {
    @Param("connected_interface")
    public final Supplier<ConnectedInterface> connectedInterface;

    @Param("extend_session")
    public Integer extendSession;

    public ConnectedInterface overrideConnectedInterface = null;

    CommonParams() {
        super();

        // This is a method reference, not a value: the dispatcher calls it while building the
        // event, so the reported interface reflects the moment of logging.
        connectedInterface = this::getConnectedInterface;
    }

    /**
     * Checks in order: a set override, then a Cast connection, then a paired Bluetooth audio
     * device, and otherwise falls back to the device itself.
     */
    private ConnectedInterface getConnectedInterface() {
        if (overrideConnectedInterface != null) {
            return overrideConnectedInterface;
        }

        if (CastHelper.isCastConnected()) {
            return ConnectedInterface.Chromecast;
        }
        else if (BluetoothHelper.isPairedAudioDevice()) {
            return ConnectedInterface.Bluetooth;
        }
        else {
            return ConnectedInterface.Device;
        }
    }
}
