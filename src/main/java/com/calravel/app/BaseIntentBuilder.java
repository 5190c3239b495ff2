/*
 * Starts a given activity class from any context. start builds an explicit intent, and when the
 * context isn't an Activity, such as a service or the application, it adds FLAG_ACTIVITY_NEW_TASK,
 * which Android requires to start an activity outside an activity's task.
 */
package com.calravel.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts an activity of the app: {@code BaseIntentBuilder.on(SomeActivity.class).start(context)}.
 */
public class BaseIntentBuilder {
    private final Class<? extends Activity> mActivityClass;

    protected BaseIntentBuilder(Class<? extends Activity> activityClass) {
        mActivityClass = activityClass;
    }

    public static BaseIntentBuilder on(Class<? extends Activity> activityClass) {
        return new BaseIntentBuilder(activityClass);
    }

    public void start(Context context) {
        final Intent intent = new Intent(context, mActivityClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
