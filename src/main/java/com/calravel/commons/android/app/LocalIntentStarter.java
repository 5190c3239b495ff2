/*
 * Starts an activity or service class from any context, reusing one Intent whose target class is
 * filled in on first use.
 */
package com.calravel.commons.android.app;


import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;

public class LocalIntentStarter {
    private static final String TAG = LocalIntentStarter.class.getSimpleName();
    private final Class<?> mCls;
    private final Intent mIntent;

    public LocalIntentStarter(Class<?> cls, Intent intent) {
        mCls = cls;
        mIntent = intent;
    }

    public LocalIntentStarter(Class<?> cls) {
        this(cls, new Intent());
    }

    public void start(Context context) {
        if (Activity.class.isAssignableFrom(mCls)) {
            // An Application context has no task of its own, so activities started from it need
            // FLAG_ACTIVITY_NEW_TASK; addFlags changes the stored Intent, so the flag stays on it
            // for later starts.
            context.startActivity(context instanceof Application
                    ? get(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    : get(context));
        } else if (Service.class.isAssignableFrom(mCls)) {
            context.startService(get(context));
        } else {
            Log.i(TAG, "Can't start component " + mCls.getName());
        }
    }

    public Intent get(Context context) {
        // An Intent that already names a component keeps it; otherwise the class is set here on
        // the shared Intent.
        if (mIntent.getComponent() == null) {
            mIntent.setClass(context, mCls);
        }
        return mIntent;
    }

    public void start(Fragment fragment) {
        Context context = fragment.getContext();
        if (context != null) {
            start(context);
        } else {
            // A detached fragment has no context, so the app-wide instance is used instead.
            start(BaseApp.getInstance());
        }
    }
}
