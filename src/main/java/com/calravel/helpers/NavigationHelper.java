/*
 * Makes a header logo return to the live screen when tapped. Inside MainActivity it switches the
 * menu fragment to LiveFragment; in any other context it calls App.restart instead.
 */
package com.calravel.helpers;

import android.content.Context;
import android.view.View;

import androidx.annotation.IdRes;

import com.calravel.App;
import com.calravel.activity.MainActivity;
import com.calravel.fragments.LiveFragment;

public class NavigationHelper {

    public static void setupHeaderLogo(View rootView, @IdRes int logoId) {
        rootView.findViewById(logoId).setOnClickListener(clickedView -> {
            Context context = clickedView.getContext();
            if (context instanceof MainActivity) {
                ((MainActivity) context).switchMenuFragment(LiveFragment.class.getName());
            }
            else {
                App.restart(false, false);
            }
        });
    }

}
