/*
 * Starts ACTION_VIEW intents from the context of a given view; the string overload parses the text
 * with Uri.parse and hands the result to the Uri form.
 */
package com.calravel.commons.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class IntentActions {

    private final Context mContext;

    private IntentActions(Context context) {
        mContext = context;
    }

    public static IntentActions from(View view) {
        return new IntentActions(view.getContext());
    }

    public void doView(Uri uri) {
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public void doView(String uri) {
        doView(Uri.parse(uri));
    }

}
