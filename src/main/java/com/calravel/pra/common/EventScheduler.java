/*
 * Delays each event until its interval starts, then publishes it to listeners registered by type.
 * schedule starts an RxJava timer on the given scheduler (computation by default) that pushes the
 * event into a subject, while a per-class counter of unfired timers lets contains tell whether one
 * is pending. clearEvents cancels pending timers but keeps listeners; disposeAll also tears down
 * listeners and the work they started.
 */
package com.calravel.pra.common;

import com.annimon.stream.OptionalLong;
import com.calravel.commons.collect.Maps;
import com.calravel.commons.func.Function;
import com.calravel.pma.feature.nowplaying.service.events.Event;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.threeten.bp.Duration;
import org.threeten.bp.LocalDateTime;

/**
 * Schedules notification about event happening and notifies listeners about that event.
 */
public class EventScheduler {

    /**
     * A BehaviorSubject replays its latest event to new subscribers, so a late listener still sees
     * the last event if its type matches.
     */
    private final BehaviorSubject<Event> events;
    private final CompositeDisposable requestsToListen;
    private final CompositeDisposable requestsToSchedule;
    private final CompositeDisposable listenerCallbacks;
    private final Map<Class<? extends Event>, AtomicInteger> eventCount;
    private final Scheduler scheduler;

    public EventScheduler(Scheduler scheduler) {
        this.scheduler = scheduler;
        events = BehaviorSubject.create();
        requestsToListen = new CompositeDisposable();
        requestsToSchedule = new CompositeDisposable();
        listenerCallbacks = new CompositeDisposable();
        eventCount = Maps.hashMapGen(p -> new AtomicInteger(0));
    }

    public EventScheduler() {
        this(Schedulers.computation());
    }

    /**
     * The Disposable that onEvent returns is kept in listenerCallbacks so disposeAll can cancel
     * work the listener started; returning this allows chaining.
     */
    public <T extends Event> EventScheduler listenFor(Class<T> eventType,
                                                      Scheduler listenerScheduler,
                                                      Function<T, Disposable> onEvent) {
        requestsToListen.add(events.ofType(eventType)
                .observeOn(listenerScheduler)
                .subscribe(ev -> listenerCallbacks.add(onEvent.apply(ev))));
        return this;
    }

    /**
     * Events whose interval has ended are dropped and not counted. The counter rises before the
     * timer starts and falls when it fires, just before the event is published.
     */
    public void schedule(Event event) {
        OptionalLong delayLong = scheduleDelayOf(event);
        if (delayLong.isPresent()) {
            long delay = delayLong.getAsLong();
            AtomicInteger cnt = eventCount.get(event.getClass());
            cnt.incrementAndGet();
            Single<Event> singleToSchedule = Single.timer(delay, TimeUnit.MILLISECONDS, scheduler)
                    .doOnSuccess(p -> cnt.decrementAndGet())
                    .map(p -> event);
            requestsToSchedule.add(
                    singleToSchedule
                            .subscribe(events::onNext)
            );
        }
    }

    /**
     * Counters are keyed by exact runtime class, so a pending subclass event does not count for
     * its parent type.
     */
    public boolean contains(Class<? extends Event> eventType) {
        return eventCount.get(eventType).get() > 0;
    }

    /**
     * Disposed composites cancel anything added later, so the scheduler cannot be reused after
     * this.
     */
    public void disposeAll() {
        eventCount.clear();
        requestsToListen.dispose();
        requestsToSchedule.dispose();
        listenerCallbacks.dispose();
    }

    /**
     * clear, unlike dispose, cancels pending timers but leaves the container usable, and listeners
     * stay registered.
     */
    public void clearEvents() {
        eventCount.clear();
        requestsToSchedule.clear();
    }

    /**
     * Example: a start 5 s ahead gives 5000 ms; an interval already begun but not ended gives 0,
     * firing at once; once now reaches or passes the end the result is empty.
     */
    private static OptionalLong scheduleDelayOf(Event event) {
        LocalDateTime now = LocalDateTime.now();
        DateTimeInterval eventInterval = event.getInterval();
        if (now.isBefore(eventInterval.getEnd())) {
            LocalDateTime intervalStart = eventInterval.getStart();
            long delay = now.isBefore(intervalStart)
                    ? Duration.between(now, intervalStart).toMillis()
                    : 0;
            return OptionalLong.of(delay);
        }
        return OptionalLong.empty();
    }

}
