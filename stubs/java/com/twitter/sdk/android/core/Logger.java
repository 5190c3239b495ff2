/* Stand-in for Twitter Kit's logger type (Twitter Kit is not served). */
package com.twitter.sdk.android.core;

/**
 * Empty here; Twitter Kit's Logger declares the logging methods.
 */
public interface Logger {
}
