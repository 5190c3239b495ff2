/* Stand-in for Twitter Kit's default logger (Twitter Kit is not served). */
package com.twitter.sdk.android.core;

public class DefaultLogger implements Logger {

    /**
     * logLevel is dropped here; Twitter Kit's logger filters messages by it.
     */
    public DefaultLogger(int logLevel) {
    }
}
