/*
 * Retry policy that runs a Callable through Try.of until it succeeds or the attempt budget runs
 * out. If a failed attempt ran longer than the configured success time, the full budget is
 * restored. An onFail callback can end retrying early by returning TRUE. applyOrThrow returns the
 * Success or rethrows the last failure's exception.
 */
package com.solvevia.func.trycatch;

import com.google.common.base.Function;

import java.util.concurrent.Callable;

public interface FailureProof {

    class RetryLoop implements FailureProof {
        private final int mMaxAttemptsCount;
        private Function<Exception, Boolean> mOnFail;
        private long mMinSuccessTime;

        public RetryLoop( int maxAttemptsCount ) {
            mMaxAttemptsCount = maxAttemptsCount;
        }

        public <T> Try<T> apply( Callable<T> callable ) {
            int attempt = mMaxAttemptsCount;
            // Starting from a failure makes the loop run at least once when the budget is
            // positive. With a budget of zero or less, this null-exception failure is what gets
            // returned.
            Try<T> result = Try.failure( null );
            while ( attempt > 0 && result.isFailure() ) {
                long begin = System.currentTimeMillis();
                result = Try.of( callable );
                attempt--;
                if ( result.isFailure() ) {
                    // Example: with successTime(5000), an attempt that fails after 6 seconds
                    // resets the counter to the maximum, so slow failures never use up the budget.
                    if ( mMinSuccessTime > 0 && System.currentTimeMillis() - begin > mMinSuccessTime ) {
                        attempt = mMaxAttemptsCount; // reset attempts because in successes time
                    }
                    // Runs after the reset, so returning TRUE stops the loop even when the counter
                    // was just restored.
                    if ( mOnFail != null ) {
                        if ( mOnFail.apply( result.getException() ) == Boolean.TRUE )
                            attempt = 0; // stop retrying
                    }
                }
            }
            return result;
        }

        public <T> Success<T> applyOrThrow( Callable<T> callable ) throws Exception {
            Try<T> result = apply( callable );
            // Every non-success is treated as a Failure, and its exception is rethrown unchanged,
            // whether checked or not.
            if ( !result.isSuccess() )
                throw ( (Failure<T>) result ).getException();
            return (Success<T>) result;
        }

        public RetryLoop onFail( Function<Exception, Boolean> onFail ) {
            mOnFail = onFail;
            return this;
        }

        public RetryLoop successTime( long minSuccessTime ) {
            mMinSuccessTime = minSuccessTime;
            return this;
        }

    }

}
