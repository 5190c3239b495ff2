/*
 * Decides whether Chromecast casting can be used and whether a cast session is connected. Casting
 * counts as enabled only when the receiver app id resource parses as a nonzero hex number, Google
 * Play services are available, and getting the shared CastContext neither throws nor returns null.
 */
package com.calravel.pra.player.cast;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.lang.LangUtils;
import com.calravel.messaging.GoogleServices;

public final class CastHelper {

    public static String appId() {
        return App.ctx().getString(R.string.player__chromecast_app_id);
    }

    public static boolean isEnabled() {
        return hasSetReceiverAppId() && GoogleServices.isApiAvailable() && isNotCrashes();
    }

    private static boolean hasSetReceiverAppId() {
        // An id that fails to parse falls back to 0, so it counts the same as an unset id.
        return LangUtils.parseHexLongQuietly(appId()).or(0L) != 0L;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private static boolean isNotCrashes() {
        boolean hasGoodContext;
        try {
            CastContext ctx = CastContext.getSharedInstance(App.ctx());
            hasGoodContext = ctx != null;
        } catch (Exception e) {
            hasGoodContext = false;
            // The exception is reported instead of rethrown, so a broken Cast setup only disables
            // casting.
            GoogleServices.reportCrash(e);
        }
        return hasGoodContext;
    }

    public static boolean isCastConnected() {
        // isEnabled runs first, so getSharedInstance here is only reached after the same call has
        // already succeeded inside isNotCrashes.
        return isEnabled() && CastContext.getSharedInstance(App.ctx()).getCastState() == CastState.CONNECTED;
    }
}
