/*
 * Checks, through the default Bluetooth adapter, whether a Bluetooth audio device is connected
 * right now.
 */
package com.calravel.pra.player;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;

public final class BluetoothHelper {

    private BluetoothHelper() {
    }

    /** @return whether a Bluetooth audio device (headset or A2DP sink) is connected */
    public static boolean isPairedAudioDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // False when the device has no adapter or Bluetooth is off; otherwise either an A2DP or a
        // headset connection counts.
        return adapter != null && adapter.isEnabled()
                && (adapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED
                || adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED);
    }
}
