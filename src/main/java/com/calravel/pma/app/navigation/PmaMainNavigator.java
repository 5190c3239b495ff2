/*
 * Main-screen navigator that shows destinations in nav_host_fragment and, on every navigation,
 * closes the activity's menu after a 200 ms delay.
 */
package com.calravel.pma.app.navigation;

import android.os.Handler;

import com.calravel.R;
import com.calravel.activity.MainActivity;

public class PmaMainNavigator extends AppNavigator {

    private final MainActivity activity;

    public PmaMainNavigator(MainActivity activity) {
        super(activity, R.id.nav_host_fragment);
        this.activity = activity;
    }

    @Override
    public void navigate(NavigationRequest request) {
        // The close is only posted here, so it runs after super.navigate has already started.
        new Handler().postDelayed(activity::closeMenu, 200);
        super.navigate(request);
    }
}
