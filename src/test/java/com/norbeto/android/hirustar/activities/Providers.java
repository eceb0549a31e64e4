/*
 * Shared helper for the login and register tests' social sign-in. signIn clicks one provider's
 * button, checks the launched intent, and then feeds back the result that provider would deliver,
 * so the activity carries on with its server sign-in. Facebook's result is injected by reflection
 * through the activity's callback field, whose name the caller passes. Google and Twitter results
 * come back through receiveResult on the started intent. assertOfflineShowsNoInternet presses all
 * three buttons with no active network.
 */
package com.norbeto.android.hirustar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.norbeto.android.hirustar.Await;
import com.norbeto.android.hirustar.R;
import com.norbeto.android.hirustar.utils.DialogHelper;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.lang.reflect.Field;
import java.util.HashSet;

import org.robolectric.shadows.ShadowActivity;

/**
 * The sign-in screens' Facebook, Google and Twitter buttons: signIn clicks one and answers as that
 * provider would, with a token that stands for one identity.
 */
class Providers {

    /**
     * Matches BUTTONS index by index.
     */
    static final String[] ALL = {"facebook", "google", "twitter"};

    static final int[] BUTTONS = {R.id.tvFbLogin, R.id.tvGoogleLogin, R.id.tvTwitterLogin};

    @SuppressWarnings("unchecked")
    static void signIn(Activity activity, String provider, String facebookCallbackField, String identity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        if (provider.equals("facebook")) {
            activity.findViewById(R.id.tvFbLogin).performClick();
            Intent started = shadow.getNextStartedActivity();
            assertEquals(FacebookActivity.class.getName(), started.getComponent().getClassName());
            // The Facebook result goes to a callback the activity keeps in a private field.
            // Reading that field lets the test call onSuccess directly; the name is a parameter
            // because the two screens name the field differently.
            Field field = activity.getClass().getDeclaredField(facebookCallbackField);
            field.setAccessible(true);
            // The identity serves as both the access token and the user id, with "0" as the
            // application id.
            AccessToken token = new AccessToken(identity, "0", identity, null, null, null, null, null, null, null);
            ((FacebookCallback<LoginResult>) field.get(activity)).onSuccess(new LoginResult(token, new HashSet<>(), new HashSet<>()));
        } else if (provider.equals("google")) {
            activity.findViewById(R.id.tvGoogleLogin).performClick();
            Intent started = shadow.getNextStartedActivity();
            // Builds a signed-in account from JSON in which the identity is both the id and the
            // token id.
            GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"" + identity + "\",\"tokenId\":\"" + identity
                    + "\",\"expirationTime\":9999999999,\"obfuscatedIdentifier\":\"g\",\"grantedScopes\":[]}");
            // The extras are keyed as a Google sign-in result intent carries them, with a success
            // status.
            shadow.receiveResult(started, Activity.RESULT_OK,
                    new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        } else {
            activity.findViewById(R.id.tvTwitterLogin).performClick();
            Intent started = shadow.getNextStartedActivity();
            assertEquals(TwitterAuthClient.ACTION_AUTHORIZE, started.getAction());
            // The Twitter result carries a numeric user id, here the identity's hashCode, plus
            // token and secret extras.
            shadow.receiveResult(started, Activity.RESULT_OK,
                    new Intent().putExtra("user_id", (long) identity.hashCode()).putExtra("tk", identity).putExtra("ts", "secret"));
        }
    }

    /**
     * Offline, each provider's button shows the no-internet message and starts nothing.
     */
    static void assertOfflineShowsNoInternet(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        for (int button : BUTTONS) {
            // Dismisses the previous button's dialog so each message is read from a new one.
            DialogHelper.dismissCurrent();
            activity.findViewById(button).performClick();
            assertEquals(activity.getString(R.string.msg_toast_no_internet), Await.dialogMessage());
            // No provider screen may be launched while offline.
            assertNull(shadowOf(activity).peekNextStartedActivity());
        }
    }
}
