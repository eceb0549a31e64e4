/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), a sign-in service that no
 * registry serves. Only the members this app calls.
 */
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {

    /**
     * The real kit reads its consumer key here; the stand-in has nothing to set up.
     */
    public static void initialize(Context context) {
    }
}
