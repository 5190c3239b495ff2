/*
 * Maps the device's Android screen-layout size to a label; the normal size maps to "Medium".
 */
package com.calravel.model;

import android.content.res.Configuration;
import android.util.Log;

import com.calravel.commons.android.app.Ctx;

public class ScreenSize {

    public static String getAsString() {
        String screenSizeString;

        final int screenSize = Ctx.screenSize();

        switch (screenSize) {
        case Configuration.SCREENLAYOUT_SIZE_SMALL:
            screenSizeString = "Small";
            break;
        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            screenSizeString = "Medium";
            break;
        case Configuration.SCREENLAYOUT_SIZE_LARGE:
            screenSizeString = "Large";
            break;
        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            screenSizeString = "XLarge";
            break;
        // Unknown values, including an undefined size, fall back to Medium after a warning, so the
        // result is always one of four labels.
        default:
            screenSizeString = "Medium";
            Log.w("Utils", "Unknown screen size value: " + screenSize);
        }
        return screenSizeString;
    }

}
