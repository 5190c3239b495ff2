/*
 * Decides whether Chromecast can be used and whether a cast session is connected. Casting is
 * enabled only when the receiver app ID resource parses as a non-zero hex number, Google Play
 * services is available, and the shared CastContext can be obtained without throwing.
 */
package com.calravel.pra.player;

import androidx.annotation.MainThread;

import com.solvevia.lang.LangUtils;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.calravel.App;
import com.calravel.R;
import com.calravel.messaging.GoogleServices;

public final class CastHelper {

    public static String appId() {
        return App.ctx().getString(R.string.player__chromecast_app_id);
    }

    public static boolean isEnabled() {
        return hasSetReceiverAppId() && GoogleServices.isApiAvailable()
                && isNotCrashes();
    }

    private static boolean hasSetReceiverAppId() {
        // An unparseable ID counts as 0, so it disables casting just like an explicit zero.
        return LangUtils.parseHexLongQuietly(appId()).or(0L) != 0;
    }

    private static boolean isNotCrashes() {
        try {
            return CastContext.getSharedInstance(App.ctx()) != null;
        } catch (Exception e) {
            GoogleServices.reportCrash(e);
            return false;
        }
    }

    @MainThread
    public static boolean isCastConnected() {
        // isEnabled is checked first, so getSharedInstance is reached here only after it has
        // already succeeded once.
        return isEnabled() && CastContext.getSharedInstance(App.ctx()).getCastState() == CastState.CONNECTED;
    }

}
