/*
 * Runs tasks later or repeatedly on behalf of a context object, with each registered context
 * owning one java.util.Timer and a set of task keys. register must come first: every scheduling
 * call does nothing for an unregistered context, and unregister cancels all of that context's
 * pending tasks at once. The timer threads only post each task to a Handler, so the work runs on
 * the thread whose Looper was current when the Scheduler was created.
 */
package com.calravel.commons.android.app;

import android.os.Handler;
import android.util.Log;

import com.calravel.utils.LogUtils;
import com.calravel.commons.lang.LangUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class Scheduler {
    private static final String TAG = Scheduler.class.getSimpleName();
    /**
     * Created when the class initializes, so its Handler binds to the Looper of whichever thread
     * first loads Scheduler.
     */
    private static Scheduler sDefaultScheduler = new Scheduler();
    private final Handler mHandler = new Handler();
    private final Map<Object, Timer> mTimers = new HashMap<>();
    private final Map<Object, Set> mKeys = new HashMap<>();

    public static Scheduler getDefault() {
        return sDefaultScheduler;
    }

    public void scheduleAtTime(Object context, Runnable what, long when) {
        LogUtils.v(TAG, "#scheduleAtTime," +
                "context = [" + simpleObjectName(context) + "], " +
                "what = [" + simpleObjectName(what) + "], " +
                "when = [" + when + "]");
        if (isNotRegistered(context)) {
            return;
        }
        // when is in milliseconds since the epoch; Timer runs a time already in the past straight
        // away.
        mTimers.get(context).schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtils.v(TAG, "#run, at time, " + simpleObjectName(what));
                mHandler.post(what);
            }
        }, new Date(when));
    }

    public void schedulePeriodically(Object context, Runnable what, long delay, long period) {
        Log.v(TAG, "#schedulePeriodically," +
                "context = [" + simpleObjectName(context) + "], " +
                "what = [" + simpleObjectName(what) + "], " +
                "delay = [" + delay + "], " +
                "period = [" + period + "]");
        if (isNotRegistered(context)) {
            return;
        }
        // Fixed-delay repetition: after the initial delay, each run is timed from the actual start
        // of the previous one, all in milliseconds.
        mTimers.get(context).schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtils.v(TAG, "#run, periodically, " + simpleObjectName(what));
                mHandler.post(what);
            }
        }, delay, period);
    }

    public void schedulePeriodically(Object context, Object key, Runnable what, long delay, long period) {
        Log.v(TAG, "#schedulePeriodically," +
                "context = [" + simpleObjectName(context) + "], " +
                "key = [" + key + "], " +
                "what = [" + simpleObjectName(what) + "], " +
                "delay = [" + delay + "], " +
                "period = [" + period + "]");
        if (isNotRegistered(context)) {
            Log.d(TAG, "#schedulePeriodically, skip - out of context");
            return;
        }
        // A key scheduled once stays recorded until unregister, so a second call with the same
        // context and a key such as "poll" is skipped even if its timings differ.
        if (isKeyPresent(context, key)) {
            Log.d(TAG, "#schedulePeriodically, skip - already registered");
            return;
        }
        mKeys.get(context).add(key);
        mTimers.get(context).schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtils.v(TAG, "#run, periodically, " + simpleObjectName(what));
                mHandler.post(what);
            }
        }, delay, period);
    }

    public void register(Object context) {
        Log.v(TAG, "#register, " +
                "context = [" + simpleObjectName(context) + "]");
        LangUtils.require(context != null, "context can't be null");
        // Registering again keeps the existing Timer and keys.
        if (isRegistered(context)) {
            return;
        }
        mTimers.put(context, new Timer("Scheduler Timer for " + simpleObjectName(context)));
        mKeys.put(context, new HashSet<>());
    }

    public void unregister(Object context) {
        Log.d(TAG, "#unregister, " +
                " context = [" + simpleObjectName(context) + "]");
        if (isNotRegistered(context)) {
            return;
        }
        Timer timer = mTimers.get(context);
        // cancel discards every task scheduled for this context and ends its timer thread; purge
        // then clears the cancelled tasks from the queue.
        timer.cancel();
        timer.purge();
        mTimers.remove(context);
        mKeys.remove(context);
    }

    private boolean isRegistered(Object context) {
        return mTimers.containsKey(context);
    }

    private boolean isNotRegistered(Object context) {
        return !isRegistered(context);
    }

    private boolean isKeyPresent(Object context, Object key) {
        // Only called once the context is known to be registered, since the key set is looked up
        // directly.
        return mKeys.get(context).contains(key);
    }

    private static String simpleObjectName(Object object) {
        // Like Object.toString but with the simple class name, e.g. an object of class Foo with
        // hash 31 prints as Foo@1f.
        return object == null
                ? "null"
                : (object.getClass().getSimpleName() + '@' + Integer.toHexString(object.hashCode()));
    }

}
