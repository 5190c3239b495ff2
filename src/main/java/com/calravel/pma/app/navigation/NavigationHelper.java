/*
 * Makes a header logo view, when clicked, ask the app-wide router to open LiveFragment with no
 * arguments.
 */
package com.calravel.pma.app.navigation;

import android.view.View;

import com.calravel.App;
import com.calravel.fragments.LiveFragment;

public class NavigationHelper {
    public static void setupHeaderLogo(View parentView, int titleLogImageId) {
        parentView.findViewById(titleLogImageId).setOnClickListener(view -> {
            App.ctx().getNavigation().getRouter().navigate(NavigationRequest.fragment(LiveFragment.class));
        });
    }
}
