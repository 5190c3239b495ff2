/*
 * Runs doJob on a Handler right after start() and then again every delay milliseconds until
 * stop().
 */
package com.solvevia.android.util;

import android.os.Handler;

public abstract class RepeatableTask implements Runnable {

    public final long delay;

    private final Handler mHandler;
    private boolean mStarted;

    protected RepeatableTask(Handler handler, long delay) {
        mHandler = handler;
        this.delay = delay;
    }

    public void start() {
        mStarted = true;
        mHandler.post(this);
    }

    public void stop() {
        mStarted = false;
        // Drops any pending run; a run already executing finishes its job but does not repost.
        mHandler.removeCallbacks(this);
    }

    @Override
    public final void run() {
        doJob();

        // This is checked after doJob, so a stop() called inside the job prevents the next post.
        if (mStarted) {
            mHandler.postDelayed(this, delay);
        }
    }

    protected abstract void doJob();
}
