/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), a sign-in service that no
 * registry serves. Only the members this app calls.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * authorize starts the sign-in activity for a result; onActivityResult turns the returned user id
 * ("user_id"), token ("tk") and secret ("ts") into a session for the callback, and anything else
 * into a failure.
 */
public class TwitterAuthClient {

    public static final int REQUEST_CODE = 140;
    public static final String ACTION_AUTHORIZE = "com.twitter.sdk.android.AUTHORIZE";

    private Callback<TwitterSession> pending;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pending = callback;
        try {
            activity.startActivityForResult(new Intent(ACTION_AUTHORIZE), REQUEST_CODE);
        } catch (Exception e) {
            pending = null;
            callback.failure(new TwitterException("Sign-in could not start: " + e.getMessage()));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        Callback<TwitterSession> callback = pending;
        pending = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("tk") && data.hasExtra("ts")) {
            TwitterAuthToken token = new TwitterAuthToken(data.getStringExtra("tk"), data.getStringExtra("ts"));
            callback.success(new Result<>(new TwitterSession(token, data.getLongExtra("user_id", 0))));
        } else {
            callback.failure(new TwitterException("Sign-in was cancelled"));
        }
    }
}
