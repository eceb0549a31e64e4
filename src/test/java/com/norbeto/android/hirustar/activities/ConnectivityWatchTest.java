/*
 * Drives the app's connectivity watching under Robolectric. The network helper swaps the shadow
 * ConnectivityManager's active network between the captured online info and null. It then
 * broadcasts CONNECTIVITY_ACTION and drains the main looper, so receivers and dialogs have settled
 * before each assertion. The first test checks that every sign-in screen shows the no-internet
 * dialog only while it is started. The second checks that MainActivity runs its verification
 * against ServerStandIn again once the network returns.
 */
package com.norbeto.android.hirustar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.norbeto.android.hirustar.Await;
import com.norbeto.android.hirustar.R;
import com.norbeto.android.hirustar.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityWatchTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Captured once at construction, before any test clears it, so network(true) can put the
     * original active network back.
     */
    private final NetworkInfo online = manager.getActiveNetworkInfo();

    private void network(boolean available) {
        shadowOf(manager).setActiveNetworkInfo(available ? online : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast before returning; without it the dialog
        // assertions would run before any receiver saw the change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInScreensShowNoInternetWhileStartedAndDismissItWhenBack() {
        for (Class<? extends BaseActivity> screen : java.util.Arrays.asList(LoginActivity.class, ForgotPasswordActivity.class, RegisterActivity.class)) {
            ActivityController<? extends BaseActivity> controller = Robolectric.buildActivity(screen).setup();
            network(false);
            assertEquals(screen.getSimpleName(), app.getString(R.string.msg_toast_no_internet), Await.dialogMessage());
            // The no-internet dialog has its OK button hidden, so it can only go away when
            // connectivity returns.
            assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tvOK).getVisibility());
            network(true);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            // Once stopped, a screen must not react: losing the network leaves the latest, already
            // dismissed dialog not showing. The loop then restores the network so the next screen
            // starts online.
            controller.stop();
            network(false);
            assertFalse(screen.getSimpleName(), ShadowDialog.getLatestDialog().isShowing());
            network(true);
        }
    }

    @Test
    public void mainScreenVerifiesAgainWhenTheNetworkIsBack() {
        ServerStandIn.start();
        // Cleared before the activity is built, so MainActivity starts offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        network(false);
        assertEquals(app.getString(R.string.msg_toast_no_internet), Await.dialogMessage());
        network(true);
        // Nobody is signed in, so the stand-in refuses the verification.
        Await.until(() -> Await.dialogMessage().equals(app.getString(R.string.token_expired)));
    }
}
