/*
 * Substitutes the app name resource for every "%%Station" marker in a string, not just the first.
 */
package com.calravel.pra.common;

import com.calravel.R;
import com.calravel.commons.android.app.Res;

public class AppStrings {

    private static final String STATION_PATTERN = "%%Station";

    public static CharSequence format(String string) {
        return string.replace(STATION_PATTERN, Res.str(R.string.app_name));
    }

}
