/*
 * Names an RxJava function from a stream of errors to a retry signal source, the shape that
 * retryWhen accepts.
 */
package com.calravel.commons.rx;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public interface RetryResolution extends Function<Observable<Throwable>, ObservableSource<?>> {}
