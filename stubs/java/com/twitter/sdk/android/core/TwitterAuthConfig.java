/* Stand-in for Twitter Kit's consumer key and secret (Twitter Kit is not served). */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    /**
     * Both values are dropped and null passes; Twitter Kit's throws on a null key or secret.
     */
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
