package com.calravel.commons.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * State of the network connection.
 */
public final class Connectivity {

    private Connectivity() {
    }

    /** Whether the device is connected, over Wi-Fi/Ethernet or a mobile network of 3G speed or more. */
    public static boolean isConnectedFast(Context context) {
        // No active network, or no connectivity service, counts as not connected.
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && isConnectionFast(info.getType(), info.getSubtype());
    }

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    private static boolean isConnectionFast(int type, int subType) {
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return true;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            // These 2G-class subtypes and an unknown subtype count as slow. Any other mobile
            // subtype counts as fast, including ones added later.
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT: // ~ 50-100 kbps
                case TelephonyManager.NETWORK_TYPE_CDMA: // ~ 14-64 kbps
                case TelephonyManager.NETWORK_TYPE_EDGE: // ~ 50-100 kbps
                case TelephonyManager.NETWORK_TYPE_GPRS: // ~ 100 kbps
                case TelephonyManager.NETWORK_TYPE_IDEN: // ~25 kbps
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    return false;
                default: // EVDO, UMTS, HSPA, HSDPA, HSUPA, EHRPD, HSPAP, LTE, NR ...: 400 kbps and more
                    return true;
            }
        } else {
            // Any other network type, e.g. Bluetooth or VPN, counts as slow.
            return false;
        }
    }
}
