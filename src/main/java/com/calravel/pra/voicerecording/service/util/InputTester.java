/*
 * Runs a test Single on each input in order and yields the first input paired with its result.
 * Tests run one after another. An error or the ten-second timeout fails the whole Single, and
 * empty inputs fail with NoSuchElementException.
 */
package com.calravel.pra.voicerecording.service.util;

import com.calravel.commons.func.Tuple;
import com.calravel.commons.func.Tuple2;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class InputTester {
    private static final String TAG = "InputTester";
    private static final long TIMEOUT_MS = 10000;
    public static class TestTimeoutException extends TimeoutException {}

    public static <X,Y> Single<Tuple2<X, Y>> run(
            Observable<X> inputs,
            Function<X, Single<Y>> run) {
        return inputs.concatMapSingle(v -> run.apply(v).compose(InputTester::timeout).map(Tuple.of(v)::append))
                .firstOrError();
    }

    private static <T> Single<T> timeout(Single<T> upstream) {
        // The fallback builds a fresh TestTimeoutException for each timed-out subscription.
        return upstream.timeout(TIMEOUT_MS, TimeUnit.MILLISECONDS, Single.error(TestTimeoutException::new));
    }

}
