package com.calravel.player.remote.cast;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

/** Full-screen controls of the media playing on the Cast device (opened from the Cast notification). */
public class ExpandedControlsActivity extends ExpandedControllerActivity {
}
