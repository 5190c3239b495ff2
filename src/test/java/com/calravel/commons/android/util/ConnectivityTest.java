/*
 * Checks Connectivity.isConnectedFast against the active network that Robolectric's
 * ConnectivityManager reports. Each case replaces that network through setNetwork and then reads
 * the answer. Connected Wi-Fi and connected LTE mobile count as fast; EDGE mobile, a disconnected
 * network and no network at all do not. The network helper derives each NetworkInfo's coarse state
 * from its detailed state, so the two always agree.
 */
package com.calravel.commons.android.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectivityTest {

    /**
     * The same context is shadowed in setNetwork and passed to isConnectedFast.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private void setNetwork(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network; passing null leaves no active network.
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    private static NetworkInfo network(NetworkInfo.DetailedState state, int type, int subType) {
        // Available is always true, so only state, type and subtype vary between cases; CONNECTED
        // maps to State.CONNECTED and every other detailed state maps to DISCONNECTED.
        return ShadowNetworkInfo.newInstance(state, type, subType, true,
                state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void wifiAndFastMobileNetworksAreFast() {
        // Wi-Fi cases pass subtype 0; the mobile cases pass a telephony network type as the
        // subtype.
        setNetwork(network(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0));
        assertTrue(Connectivity.isConnectedFast(context));
        setNetwork(network(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertTrue(Connectivity.isConnectedFast(context));
    }

    @Test
    public void slowMobileNoNetworkOrDisconnectedAreNot() {
        setNetwork(network(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertFalse(Connectivity.isConnectedFast(context));
        // A disconnected Wi-Fi network is not fast even though Wi-Fi is, so the connected state is
        // checked as well as the type.
        setNetwork(network(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0));
        assertFalse(Connectivity.isConnectedFast(context));
        setNetwork(null);
        assertFalse(Connectivity.isConnectedFast(context));
    }
}
