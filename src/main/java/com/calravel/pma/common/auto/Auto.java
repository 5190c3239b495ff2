/*
 * Reports whether UiModeManager's current mode type is the car type; any other type, such as
 * normal, desk or television, gives false.
 */
package com.calravel.pma.common.auto;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

public class Auto {

    private static final String TAG = "Android Auto";

    public static boolean isCarUiMode(Context ctx) {
        UiModeManager uiModeManager =
                (UiModeManager) ctx.getSystemService(Context.UI_MODE_SERVICE);
        int uiMode = uiModeManager.getCurrentModeType();
        return uiMode == Configuration.UI_MODE_TYPE_CAR;
    }
}
