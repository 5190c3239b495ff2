/*
 * Gives static access to the application context and its resources and configuration, and finds
 * the activity behind a context. All resource reads go through get(), the BaseApp instance, so
 * they use the application's resources rather than an activity's. Activities and intent senders
 * started for a result deliver it as a Single from ActivityResultFragment, reached through the
 * given activity's fragment manager. nextRequestCode hands out codes from one shared counter.
 */
package com.calravel.commons.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.BoolRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Single;

/**
 * The application context and its resources, and the activity behind a context.
 */
public final class Ctx {

    /** Request codes of activities started for result must fit in the lower 16 bits. */
    private static final int REQUEST_CODE_MASK = 0xffff;
    /**
     * The counter starts at 0x100, so the first code is 0x101 (257), and AtomicInteger keeps
     * concurrent callers from getting the same value.
     */
    private static final AtomicInteger sRequestCode = new AtomicInteger(0x100);

    private Ctx() {
    }

    public static Context get() {
        return BaseApp.getInstance();
    }

    public static Resources res() {
        return get().getResources();
    }

    public static String str(@StringRes int id) {
        return res().getString(id);
    }

    public static String resString(@StringRes int id) {
        return str(id);
    }

    public static boolean resBool(@BoolRes int id) {
        return res().getBoolean(id);
    }

    public static int resInt(@IntegerRes int id) {
        return res().getInteger(id);
    }

    /** One of {@code Configuration.SCREENLAYOUT_SIZE_*}. */
    public static int screenSize() {
        // Only the size bits of screenLayout are kept, so a large screen yields
        // SCREENLAYOUT_SIZE_LARGE whatever the other bits hold.
        return res().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static int nextRequestCode() {
        // The mask keeps 16 bits, so when the counter reaches 0x10000 the code returned is 0.
        return sRequestCode.incrementAndGet() & REQUEST_CODE_MASK;
    }

    /** The activity the context is or wraps, or null. */
    @Nullable
    public static Activity activity(@Nullable Context context) {
        // The loop unwraps base contexts until it finds an Activity, and null or a chain with no
        // Activity returns null. Activity is itself a ContextWrapper, which is why the check sits
        // inside the loop.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Nullable
    public static FragmentActivity fragmentActivity(@Nullable Context context) {
        Activity activity = activity(context);
        // The result is null when the activity found is not a FragmentActivity.
        return activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
    }

    public static Single<ActivityResult> startActivityForResult(FragmentActivity activity, Intent intent) {
        return ActivityResultFragment.get(activity.getSupportFragmentManager())
                .requestActivityForResult(intent);
    }

    public static Single<ActivityResult> startIntentSenderForResult(FragmentActivity activity, IntentSender intent,
                                                                    @Nullable Intent fillInIntent, int flagsMask,
                                                                    int flagsValues, int extraFlags,
                                                                    @Nullable Bundle options) {
        return ActivityResultFragment.get(activity.getSupportFragmentManager())
                .requestIntentSenderForResult(intent, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }
}
