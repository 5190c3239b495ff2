/*
 * Runs an action once, after a delay that only counts while the toggle stream reports on. Each
 * true starts the delay again from zero, and each false stops it. schedule first cancels any
 * earlier schedule and then subscribes to the stream. cancel disposes both the timer and that
 * subscription. The canceled flag makes toggle events that arrive after cancel do nothing.
 */
package com.calravel.pra.voicerecording.service.util;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nullable;

public class TimerOnToggle {
    private AtomicReference<Disposable> timerDisposable = new AtomicReference<>();
    private AtomicReference<Disposable> toggleDisposable = new AtomicReference<>();
    private long delayMillis = 0;
    @Nullable private Action action = null;
    /**
     * Starts as true, so the cancel inside the first schedule call returns at once.
     */
    private AtomicBoolean canceled = new AtomicBoolean(true);

    private final Observable<Boolean> toggleUpdates;

    public TimerOnToggle(Observable<Boolean> toggleUpdates) {
        this.toggleUpdates = toggleUpdates;
    }

    public void schedule(long delayMillis, Action action) {
        cancel();
        canceled.set(false);
        this.delayMillis = delayMillis;
        this.action = action;
        DisposableHelper.set(toggleDisposable, subscribeToToggleUpdates());
    }

    public void cancel() {
        // getAndSet lets only the first of several cancel calls dispose and clear the state.
        var wasCanceled = canceled.getAndSet(true);
        if (wasCanceled) return;

        DisposableHelper.set(timerDisposable, null);
        DisposableHelper.set(toggleDisposable, null);
        delayMillis = 0;
        action = null;
    }

    private Disposable subscribeToToggleUpdates() {
        return toggleUpdates.subscribe(this::onToggleStateChange);
    }

    private void onToggleStateChange(boolean on) {
        if (canceled.get()) return;
        // DisposableHelper.set disposes the previous timer, so a repeated true restarts the delay
        // instead of running two timers.
        if (on) DisposableHelper.set(timerDisposable, startTimer(delayMillis, action));
        else DisposableHelper.set(timerDisposable, null);
    }

    private Disposable startTimer(long delayMillis, Action action) {
        return Completable.timer(delayMillis, TimeUnit.MILLISECONDS)
                .subscribe(action);
    }
}
