/*
 * Drives MainActivity and its voting fragments end to end against ServerStandIn. setUp signs up a
 * fresh user for each test, stores its token and name in the App's preferences, and calls initApi
 * so requests carry that session. Helpers post to the server's /show endpoints to set account
 * status and live-show state; open builds the activity, and awaitScreen polls the fragment holder
 * until a given fragment type appears. The tests cover the forced update, verification, photo
 * change, show states, voting drags and a socket connect failure. tearDown detaches the app's
 * event listener.
 */
package com.norbeto.android.hirustar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.norbeto.android.hirustar.App;
import com.norbeto.android.hirustar.Await;
import com.norbeto.android.hirustar.R;
import com.norbeto.android.hirustar.ServerStandIn;
import com.norbeto.android.hirustar.utils.AppPreferences;
import com.norbeto.android.hirustar.voting.AccountStatusFragment;
import com.norbeto.android.hirustar.voting.NowVotingFragment;
import com.norbeto.android.hirustar.voting.OnBoardingFragment;
import com.norbeto.android.hirustar.voting.UpcomingFragment;
import com.norbeto.android.hirustar.voting.VotingEndFragment;
import com.norbeto.android.hirustar.voting.VotingWaitFragment;

import java.io.File;
import java.net.ServerSocket;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Eight characters of a random UUID make each test's email, event id and contestant id unique,
     * so server state left by earlier tests cannot match.
     */
    private final String id = UUID.randomUUID().toString().substring(0, 8);
    private final String email = "main-" + id + "@users.example";
    /**
     * Contestant JSON embedded in every event post; its index 7 is expected to show as "07" on the
     * onboarding screen.
     */
    private final String contestant = "{\"_id\":\"c-" + id + "\",\"name\":\"Nimal\",\"location\":\"Kandy\",\"profileImage\":\"\",\"index\":7}";
    private App app;
    private MainActivity main;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        ServerStandIn.start();
        // Done before any activity is built, since the photo tests below create FileProvider URIs.
        Await.resetFileProviderPaths();
        app = (App) RuntimeEnvironment.getApplication();
        // The signup reply carries the token stored below; the account screen is later expected to
        // show this same name and email.
        JSONObject user = new JSONObject(ServerStandIn.post("/api/v1/users/signup", "{\"name\":\"Main User\",\"email\":\"" + email
                + "\",\"password\":\"password1\",\"passwordConfirm\":\"password1\"}"));
        AppPreferences prefs = app.getUserPrefs();
        prefs.setAuthToken(user.getString("token"));
        prefs.setUserName("Main User");
        prefs.setUserEmail(email);
        // Called after the token is stored, so the API uses this user's session;
        // verificationErrorOffersRetry calls it again after swapping the token.
        app.initApi();
    }

    @After
    public void tearDown() {
        // Later socket events of this test's connection must not reach the next test's screens.
        app.setEventListener(null);
    }

    /**
     * Sets this user's review status on the server; the open screen only reflects it after a
     * verification, as in the app.verifyUser calls below.
     */
    private void status(String status) {
        ServerStandIn.post("/show/users/status", "{\"email\":\"" + email + "\",\"status\":\"" + status + "\"}");
    }

    /**
     * Posts a live-show state for this test's event with the contestant attached; the screen
     * changes asynchronously, so callers must await it.
     */
    private void event(String state) {
        ServerStandIn.post("/show/event", "{\"state\":\"" + state + "\",\"event\":\"e-" + id + "\",\"contestant\":" + contestant + "}");
    }

    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        return main;
    }

    /**
     * Keeps polling while a different fragment occupies the holder, then casts once the wanted
     * type is there.
     */
    private <T extends Fragment> T awaitScreen(Class<T> type) {
        Await.until(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.layoutFragmentHolder)));
        return type.cast(main.getSupportFragmentManager().findFragmentById(R.id.layoutFragmentHolder));
    }

    private String text(Fragment fragment, int view) {
        return ((TextView) fragment.getView().findViewById(view)).getText().toString();
    }

    /**
     * Synthesises a drag with all three events at one timestamp: down at the view's current x,
     * then move and up at toX, so only the horizontal distance differs.
     */
    private void drag(View arrow, float toX) {
        long now = SystemClock.uptimeMillis();
        float fromX = arrow.getX();
        arrow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 0, 0));
        arrow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 0, 0));
        arrow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 0, 0));
    }

    @Test
    public void forcedUpdateOpensTheStoreAndClosesTheApp() {
        // A required minimum of 99.0 triggers the forced-update dialog; the finally block resets
        // it to 0 even if waiting fails, so later tests are not stopped by it.
        ServerStandIn.post("/show/min-version", "{\"version\":\"99.0\"}");
        try {
            open();
            Await.until(() -> Await.dialogMessage().equals(main.getString(R.string.version_check_msg)));
        } finally {
            ServerStandIn.post("/show/min-version", "{\"version\":\"0\"}");
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOK).performClick();
        // OK opens the store's details page for this package through a market URI and finishes the
        // activity.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + main.getPackageName()), store.getData());
        assertTrue(main.isFinishing());
    }

    @Test
    public void verificationShowsTheAccountStatusAndGoOpensTheMainScreen() {
        status("pending");
        open();
        AccountStatusFragment account = awaitScreen(AccountStatusFragment.class);
        assertEquals("Main User", text(account, R.id.tvName));
        assertEquals(email, text(account, R.id.tvEmail));
        Await.until(() -> text(account, R.id.tvStatus).equals(main.getString(R.string.approval_pending)));
        // Pending is shown in the gold colour; the verified state below is shown in green.
        assertEquals(ContextCompat.getColor(main, R.color.goldTextColor), ((TextView) account.getView().findViewById(R.id.tvStatus)).getCurrentTextColor());

        status("declined");
        // The server does not push status changes here; verifyUser fetches the status again and
        // updates the open fragment.
        app.verifyUser();
        Await.until(() -> text(account, R.id.tvStatus).equals(main.getString(R.string.not_approved)));
        // Only a declined account offers to change the photo.
        assertEquals(View.VISIBLE, account.getView().findViewById(R.id.layoutChangePic).getVisibility());

        status("verified");
        app.verifyUser();
        Await.until(() -> text(account, R.id.tvStatus).equals(main.getString(R.string.account_approved)));
        assertEquals(ContextCompat.getColor(main, R.color.greenTextColor), ((TextView) account.getView().findViewById(R.id.tvStatus)).getCurrentTextColor());
        account.getView().findViewById(R.id.tvGo).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void verificationErrorOffersRetry() {
        // An unknown token makes verification fail with token_expired; initApi runs again so the
        // new token takes effect.
        app.getUserPrefs().setAuthToken("expired");
        app.initApi();
        open();
        Await.until(() -> Await.dialogMessage().equals(main.getString(R.string.token_expired)));
        TextView retry = ShadowDialog.getLatestDialog().findViewById(R.id.tvOK);
        // On this error the dialog's OK button reads Retry.
        assertEquals(main.getString(R.string.retry), retry.getText().toString());
    }

    /**
     * A declined account's screen, with Change pressed and the given photo source picked.
     */
    private AccountStatusFragment changePicture(int source, String... permissions) {
        status("declined");
        open();
        AccountStatusFragment account = awaitScreen(AccountStatusFragment.class);
        Await.until(() -> text(account, R.id.tvStatus).equals(main.getString(R.string.not_approved)));
        // Permissions are granted before Change is pressed, so choosing a source proceeds directly
        // instead of requesting them.
        shadowOf(main.getApplication()).grantPermissions(permissions);
        account.getView().findViewById(R.id.tvChange).performClick();
        // The photo dialog is looked up in the fragment's child manager, not the activity's.
        RegisterActivityTest.choosePhotoSource(account.getChildFragmentManager(), source);
        return account;
    }

    @Test
    public void changePictureOnADeclinedAccountUploadsAndVerifiesAgain() throws Exception {
        AccountStatusFragment account = changePicture(R.id.layoutGallery, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Written under the app's external pictures directory so FileProvider can map it to a
        // content URI under the package's ".provider" authority.
        File photo = new File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "new.jpg");
        RegisterActivityTest.writeJpeg(photo);
        Uri picked = FileProvider.getUriForFile(main, main.getPackageName() + ".provider", photo);
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

        // A successful upload starts the review again: the status returns to pending and the
        // change-photo option hides.
        Await.until(() -> text(account, R.id.tvStatus).equals(main.getString(R.string.approval_pending)));
        assertEquals(View.GONE, account.getView().findViewById(R.id.layoutChangePic).getVisibility());
    }

    @Test
    public void aCameraPhotoIsUploadedOnceThoughTheScreenIsRecreated() throws Exception {
        AccountStatusFragment account = changePicture(R.id.layoutCamera, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = RegisterActivityTest.takePhoto(main);
        Await.until(() -> text(account, R.id.tvStatus).equals(main.getString(R.string.approval_pending)));

        // The compressed camera photo sits in the external cache's "compressed" folder under the
        // same name. Deleting it and then recreating the activity checks that the upload is not
        // repeated, which would recreate the file.
        File compressed = new File(new File(main.getExternalCacheDir(), "compressed"), photo.getName());
        assertTrue(compressed.delete());
        main = controller.recreate().get();
        assertFalse(compressed.exists());
    }

    @Test
    public void liveShowStatesShowTheirScreensAndCheckInLeadsToTheWait() {
        status("verified");
        event("upcoming");
        open();
        UpcomingFragment upcoming = awaitScreen(UpcomingFragment.class);
        upcoming.getView().findViewById(R.id.ivRisingStar).performClick();
        // The rising-star image opens the portal address as a view intent.
        assertEquals(Uri.parse("http://www.voting-portal.example"), shadowOf(main).getNextStartedActivity().getData());

        event("onboarding");
        OnBoardingFragment onBoarding = awaitScreen(OnBoardingFragment.class);
        // The index 7 is shown with two digits.
        assertEquals("07", text(onBoarding, R.id.tvNumber));
        assertEquals("Nimal", text(onBoarding, R.id.tvName));
        assertEquals("Kandy", text(onBoarding, R.id.tvLocation));
        // A screen the system rebuilds from its saved state still knows its candidate and flags.
        OnBoardingFragment restored = new OnBoardingFragment();
        // Saves the live fragment's state into a fresh instance and swaps it in with commitNow, so
        // its view exists for the next assertions.
        restored.setInitialSavedState(main.getSupportFragmentManager().saveFragmentInstanceState(onBoarding));
        main.getSupportFragmentManager().beginTransaction().replace(R.id.layoutFragmentHolder, restored).commitNow();
        assertEquals("Nimal", text(restored, R.id.tvName));
        restored.getView().findViewById(R.id.tvCheckIn).performClick();
        awaitScreen(VotingWaitFragment.class);

        // Both states are posted before waiting; the end screen must follow them, and done then
        // returns to the upcoming screen.
        event("waiting_to_air");
        event("waiting_to_next");
        awaitScreen(VotingEndFragment.class);
        event("done");
        awaitScreen(UpcomingFragment.class);
    }

    /**
     * A verified user checks in for the contestant, who then goes on air: the voting screen, laid
     * out.
     */
    private NowVotingFragment checkedInOnAir() {
        status("verified");
        event("onboarding");
        open();
        awaitScreen(OnBoardingFragment.class).getView().findViewById(R.id.tvCheckIn).performClick();
        awaitScreen(VotingWaitFragment.class);
        event("air");
        NowVotingFragment voting = awaitScreen(NowVotingFragment.class);
        // Waits for layout: until then the No arrow's x is 0, and the drag targets below are
        // computed from its position.
        Await.until(() -> voting.getView().findViewById(R.id.ivNoArrow).getX() > 100);
        return voting;
    }

    @Test
    public void votingYesSendsTheVoteAndShortDragsSendNothing() {
        NowVotingFragment voting = checkedInOnAir();
        View yes = voting.getView().findViewById(R.id.ivYesArrow);
        View no = voting.getView().findViewById(R.id.ivNoArrow);

        // A 20-pixel drag is too short to vote: the arrow springs back to translation 0 and no
        // vote id is stored.
        drag(yes, 20);
        Await.until(() -> yes.getTranslationX() == 0);
        assertEquals("", app.getUserPrefs().getVoteNoId());

        // Dragging Yes 50 pixels past the No arrow's x completes the vote.
        drag(yes, no.getX() + 50);
        awaitScreen(VotingEndFragment.class);
        // The stored id is the event id followed by the contestant id; for example, id 1a2b3c4d
        // gives "e-1a2b3c4dc-1a2b3c4d".
        assertEquals("e-" + id + "c-" + id, app.getUserPrefs().getVoteNoId());
    }

    @Test
    public void votingNoStoresTheVoteAndShowsTheEnd() {
        View no = checkedInOnAir().getView().findViewById(R.id.ivNoArrow);

        // No is dragged left by its own x plus 50, which is past the left edge.
        drag(no, -no.getX() - 50);
        awaitScreen(VotingEndFragment.class);
        assertEquals("e-" + id + "c-" + id, app.getUserPrefs().getVoteNoId());
    }

    @Test
    public void socketConnectErrorIsReportedAsNoInternet() throws Exception {
        status("pending");
        open();
        awaitScreen(AccountStatusFragment.class);
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so connecting to it is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The api.base property points the socket at that port; finally calls ServerStandIn.start
        // again so later tests have a running server.
        System.setProperty("api.base", "http://127.0.0.1:" + closedPort);
        try {
            app.getSocketManager().connect();
            Await.until(() -> Await.dialogMessage().equals(main.getString(R.string.msg_toast_no_internet)));
        } finally {
            ServerStandIn.start();
        }
    }
}
