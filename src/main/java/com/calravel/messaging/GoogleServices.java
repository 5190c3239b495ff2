package com.calravel.messaging;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.calravel.commons.android.app.BaseApp;

/** What of Google's services (Play services, Firebase) this device and build can use. */
public final class GoogleServices {

    private static final String TAG = "GoogleServices";

    private GoogleServices() {
    }

    /** @return whether Google Play services are installed and up to date */
    public static boolean isApiAvailable() {
        // Checks the running app's context, so it works before any screen exists.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(BaseApp.getInstance())
                == ConnectionResult.SUCCESS;
    }

    /**
     * @return whether the build holds the Firebase keys (the {@code google_app_id} resources). Firebase starts
     * from them: its provider does so before the application starts; where none ran first, it starts here.
     */
    public static boolean isKeysAvailable(Context context) {
        // The && keeps Firebase from starting when the build holds no keys.
        return FirebaseOptions.fromResource(context) != null && FirebaseApp.initializeApp(context) != null;
    }

    /** @return whether Play services and Firebase can both be used */
    public static boolean isAvailable() {
        // Play services are checked first, so Firebase never starts on devices without them.
        return isApiAvailable() && isKeysAvailable(BaseApp.getInstance());
    }

    /** Reports an error the app survived. */
    public static void reportCrash(Throwable error) {
        // Only logs; nothing is sent anywhere.
        Log.e(TAG, "Reported crash", error);
    }
}
