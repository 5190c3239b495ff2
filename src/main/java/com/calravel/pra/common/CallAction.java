/*
 * Opens the dialer with the number filled in. ACTION_DIAL needs no call permission, since the user
 * still has to press call.
 */
package com.calravel.pra.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the dialer with a phone number.
 */
public class CallAction {

    private final String phoneNumber;

    public CallAction(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void perform(Context context) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }
}
