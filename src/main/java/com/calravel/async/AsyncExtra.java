package com.calravel.async;

import android.os.AsyncTask;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.calravel.App;
import com.calravel.commons.android.app.RequestException;
import com.calravel.commons.android.app.RequestListener;
import com.calravel.commons.android.app.RequestTask;
import com.calravel.commons.func.Consumer;
import com.calravel.model.Model;

/**
 * Data of a list item that is loaded in the background once, and handed to the view (consumer) that shows the
 * item at the time it arrives.
 *
 * @param <D> the data
 * @param <C> the view that takes the data
 */
public abstract class AsyncExtra<D, C extends Consumer<D>> implements RequestListener<D> {

    @Nullable
    private D mData;
    private boolean mLoaded;
    private boolean mRequesting;
    @Nullable
    private C mConsumer;

    /**
     * Hands the consumer from the state it showed before ({@code previous}, may be null) to {@code current}.
     *
     * @return current
     */
    public static <D, C extends Consumer<D>> AsyncExtra<D, C> refresh(@Nullable AsyncExtra<D, C> previous,
                                                                      AsyncExtra<D, C> current, C consumer) {
        // The previous state lets go of the consumer only if it still holds it. A consumer it has
        // already lost to another item stays untouched.
        if (previous != null && previous != current && previous.mConsumer == consumer) {
            previous.mConsumer = null;
        }
        current.mConsumer = consumer;
        return current;
    }

    /**
     * Starts loading the data, unless it is loaded or being loaded.
     *
     * @return true when the data is loaded already (see {@link #getData()})
     */
    public boolean requestData() {
        if (mLoaded) {
            return true;
        }
        // Starts at most one request at a time. Later calls just wait for that request's result.
        if (!mRequesting) {
            mRequesting = true;
            new RequestTask<D>() {
                @Override
                protected D loadDataFromNetwork() {
                    return performRequest(App.ctx().model());
                }
            }.execute(AsyncTask.THREAD_POOL_EXECUTOR, this);
        }
        return false;
    }

    @Nullable
    public D getData() {
        return mData;
    }

    @WorkerThread
    protected abstract D performRequest(Model model);

    @Override
    public void onRequestSuccess(@Nullable D data) {
        mData = data;
        mLoaded = true;
        mRequesting = false;
        // Only the consumer attached at arrival gets the data. A view attached later reads it with
        // getData().
        if (mConsumer != null) {
            mConsumer.accept(data);
        }
    }

    @Override
    public void onRequestFailure(RequestException exception) {
        mRequesting = false;
    }
}
