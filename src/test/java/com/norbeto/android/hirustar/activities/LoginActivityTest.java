/*
 * Exercises LoginActivity against ServerStandIn, which setUp starts before the screen is built.
 * submit fills the two fields and presses login. assertOpensMainScreen waits for the asynchronous
 * server reply to launch MainActivity and finish the login screen. The tests cover an email
 * sign-in that persists the session in AppPreferences, local validation, server refusals, and
 * social sign-in through Providers for each provider, both online and offline.
 */
package com.norbeto.android.hirustar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.norbeto.android.hirustar.Await;
import com.norbeto.android.hirustar.R;
import com.norbeto.android.hirustar.ServerStandIn;
import com.norbeto.android.hirustar.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login;

    @Before
    public void setUp() {
        ServerStandIn.start();
        login = Robolectric.setupActivity(LoginActivity.class);
    }

    private void submit(String email, String password) {
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.tvLogin).performClick();
    }

    private void assertOpensMainScreen(LoginActivity activity) {
        // Peeks rather than gets, so polling does not consume the intent the next line inspects.
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emailLoginSavesTheSessionAndOpensTheMainScreen() {
        // The password contains &, % and +, characters that must reach the server unchanged for
        // the credentials registered here to match.
        ServerStandIn.post("/api/v1/users/signup",
                "{\"name\":\"Login User\",\"email\":\"login+tag@users.example\",\"password\":\"pass&word%1+\",\"passwordConfirm\":\"pass&word%1+\"}");
        submit("login+tag@users.example", "pass&word%1+");
        assertOpensMainScreen(login);
        AppPreferences prefs = new AppPreferences(login);
        assertTrue(prefs.getAuthToken().length() > 0);
        assertEquals("Login User", prefs.getUserName());
        assertEquals("login+tag@users.example", prefs.getUserEmail());
        assertTrue(prefs.getUserId().length() > 0);
    }

    @Test
    public void badInputAndRefusedCredentialsShowTheirMessages() {
        submit("not-an-email", "password1");
        assertEquals(login.getString(R.string.please_enter_valid_email), Await.dialogMessage());
        submit("someone@users.example", "");
        assertEquals(login.getString(R.string.please_enter_password), Await.dialogMessage());
        // Neither validation failure may start another screen.
        assertNull(shadowOf(login).peekNextStartedActivity());

        submit("nobody@users.example", "password1");
        Await.until(() -> Await.dialogMessage().equals(login.getString(R.string.user_does_not_exists)));
        // Registered only after the unknown-user case, so the next attempt fails on the password
        // rather than on the email.
        ServerStandIn.post("/api/v1/users/signup",
                "{\"name\":\"Wrong Pass\",\"email\":\"wrong@users.example\",\"password\":\"password1\",\"passwordConfirm\":\"password1\"}");
        submit("wrong@users.example", "password2");
        Await.until(() -> Await.dialogMessage().equals(login.getString(R.string.invalid_password)));
    }

    @Test
    public void socialSignInPostsTheProviderResultAndOpensTheMainScreen() throws Exception {
        for (String provider : Providers.ALL) {
            LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
            // Each provider gets its own identity string; LoginActivity's Facebook callback field
            // is named facebookCallback.
            Providers.signIn(activity, provider, "facebookCallback", provider + "-login-identity");
            assertOpensMainScreen(activity);
            // Expects the provider capitalised plus " user"; for example, "google" becomes "Google
            // user".
            assertEquals(provider.substring(0, 1).toUpperCase() + provider.substring(1) + " user",
                    new AppPreferences(activity).getUserName());
        }
    }

    @Test
    public void socialSignInOfflineShowsNoInternet() {
        Providers.assertOfflineShowsNoInternet(login);
    }
}
