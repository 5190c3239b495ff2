/*
 * Stand-in for Twitter Kit's entry point (Twitter Kit, a sign-in and sharing service, is not served and is
 * not rebuilt): initializing it talks to no server.
 */
package com.twitter.sdk.android.core;

public class Twitter {

    /**
     * Keeps nothing; Twitter Kit's initialize sets up its shared instance.
     */
    public static void initialize(TwitterConfig config) {
    }
}
