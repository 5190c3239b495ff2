/*
 * Decides whether casting can be used: Google Play services must report success, and the shared
 * cast context must be obtainable without throwing.
 */
package com.calravel.player.remote.cast;

import android.content.Context;

import com.annimon.stream.Exceptional;
import com.annimon.stream.Optional;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.calravel.commons.android.app.BaseApp;

public class CastHelper {
    private static final String TAG = "CastHelper";

    public static boolean isCastOk(){
        BaseApp app = BaseApp.getInstance();
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(app) == ConnectionResult.SUCCESS &&
                getCastContext(app).isPresent();
    }

    /**
     * Any exception from the shared-instance lookup becomes an empty Optional instead of reaching
     * the caller, so isCastOk can treat a failed lookup as "not available".
     */
    public static Optional<CastContext> getCastContext(Context context) {
        return Exceptional.of(() -> CastContext.getSharedInstance(context)).getOptional();
    }
}
