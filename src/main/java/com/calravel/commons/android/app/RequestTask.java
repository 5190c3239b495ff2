/*
 * Runs a load in the background and delivers the result to an optional listener on the main
 * thread. doInBackground tries readFromCache first, loads only when the cache gives null, and then
 * writes that result to the cache; any exception becomes a failed ResultContainer. onPostExecute
 * calls the listener once and drops it, and cancelling also drops it, so a cancelled task reports
 * nothing.
 */
package com.calravel.commons.android.app;

import android.annotation.TargetApi;
import android.os.AsyncTask;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.concurrent.Executor;

public abstract class RequestTask<T> extends AsyncTask<Void, Void, ResultContainer<T>> {
    @Nullable
    private RequestListener<T> mListener;

    /**
     * The listener is stored before starting because the result hook reads it; this form runs on
     * AsyncTask's default executor.
     */
    public void execute(@Nullable RequestListener<T> listener) {
        mListener = listener;
        execute(new Void[] {});
    }

    @TargetApi(11)
    public void execute(Executor executor, @Nullable RequestListener<T> listener) {
        mListener = listener;
        executeOnExecutor(executor, new Void[] {});
    }

    @Override
    protected final ResultContainer<T> doInBackground(Void... unused) {
        ResultContainer<T> container;
        try {
            T resultData = readFromCache();
            if (resultData == null) {
                // A null load result is still written to the cache and delivered as a success with
                // null data.
                resultData = loadDataFromNetwork();
                writeToCache(resultData);
            }
            container = new ResultContainer<>(resultData, null);
        } catch (Exception e) {
            e.printStackTrace();
            container = new ResultContainer<>(null, e);
        }
        return container;
    }

    @Override
    protected void onPostExecute(ResultContainer<T> container) {
        //noinspection ConstantConditions Incorrect warning concerning @Nullable variable for listener
        if (mListener == null) {
            return;
        }
        if (container.isFailure()) {
            mListener.onRequestFailure(container.e);
        } else {
            mListener.onRequestSuccess(container.data);
        }
        mListener = null;
    }

    @Override
    protected void onCancelled() {
        mListener = null;
    }

    @Nullable
    protected T readFromCache() {
        return null;
    }

    protected void writeToCache(T data) {
    }

    @WorkerThread
    @Nullable
    protected abstract T loadDataFromNetwork() throws Exception;
}
