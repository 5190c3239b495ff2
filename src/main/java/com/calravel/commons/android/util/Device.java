/*
 * Reports device facts from the Android platform: a fixed OS name, the settings ANDROID_ID, the
 * telephony device id, the build serial, and a display name built from the manufacturer and model.
 * All members are static, and the serial is read once when the class loads.
 */
package com.calravel.commons.android.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calravel.commons.lang.LangUtils;
import com.annimon.stream.Exceptional;

public class Device {

    public static final class OS {
        public static @NonNull String name() {
            return "Android";
        }
    }

    @Nullable
    public static final String SERIAL = getSerial();

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    @Nullable
    public static String getMobileDeviceId(Context context) {
        // Exceptional captures anything the lookup throws, such as a failing cast or an absent
        // telephony service, before get() is applied.
        return Exceptional.of(() -> {
            final TelephonyManager tm =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            return tm.getDeviceId();
        })
            .get();
    }

    @Nullable
    private static String getSerial() {
        if (LangUtils.isEmpty(Build.SERIAL) || "unknown".equals(Build.SERIAL)) {
            return null;
        } else {
            return Build.SERIAL;
        }
    }

    public static String name() {
        String name;
        // This check keeps the maker from appearing twice. MANUFACTURER "maker" with MODEL "maker
        // X1" gives "maker X1", while MODEL "X1" gives "maker X1" by concatenation; both become
        // "Maker X1" below.
        if (Build.MODEL.startsWith(Build.MANUFACTURER)) {
            name = Build.MODEL;
        } else {
            name = Build.MANUFACTURER + " " + Build.MODEL;
        }
        // Only the first character is upper-cased; the rest stays as the build reports it.
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

}
