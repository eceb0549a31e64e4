/*
 * Runs the voting flow in one screen. On each resume it asks the server whether this app version
 * must be updated, then has the application verify the user, and swaps one fragment into the
 * holder layout as the application's callbacks arrive. The activity fills the application's event
 * and open listener slots in onResume and clears them in onPause. screenState records which
 * fragment is showing, so repeated callbacks for the same screen do nothing; onResume resets it to
 * 0 so the next show call rebuilds the screen. A connectivity receiver, registered from onStart to
 * onStop, restarts verification when the network returns.
 */
package com.norbeto.android.hirustar.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norbeto.android.api.ApiRequest;
import com.norbeto.android.api.ApiResponse;
import com.norbeto.android.api.Header;
import com.norbeto.android.api.HttpTask;
import com.norbeto.android.api.callback.ResponseCallback;
import com.norbeto.android.hirustar.App;
import com.norbeto.android.hirustar.R;
import com.norbeto.android.hirustar.model.Record;
import com.norbeto.android.hirustar.utils.AppPreferences;
import com.norbeto.android.hirustar.utils.DialogHelper;
import com.norbeto.android.hirustar.utils.LoadingDialog;
import com.norbeto.android.hirustar.utils.NetworkUtils;
import com.norbeto.android.hirustar.voting.AccountStatusFragment;
import com.norbeto.android.hirustar.voting.NowVotingFragment;
import com.norbeto.android.hirustar.voting.OnBoardingFragment;
import com.norbeto.android.hirustar.voting.UpcomingFragment;
import com.norbeto.android.hirustar.voting.VotingEndFragment;
import com.norbeto.android.hirustar.voting.VotingWaitFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements App.EventListener, App.OpenListener {

    /**
     * Application object that supplies the socket manager, the verification status and the
     * listener slots this activity fills.
     */
    private App app;
    /**
     * Set only by the show methods and reset in onResume; it is the guard that keeps an identical
     * fragment from being committed again.
     */
    private int screenState = 0;//0 = none, 1 = account status, 2 = upcoming, 3 = on boarding, 4 = voting wait, 5 = now voting, 6 = voting end
    /**
     * Id of the contestant on the check-in or voting screen. Together with screenState it decides
     * whether a new callback needs a new fragment. It starts empty.
     */
    private String currentContestantId = "";
    private LoadingDialog loadingDialog;
    /**
     * When non-null, onVerified hands control to this instead of routing by verification status.
     */
    private VerifiedCallback verifiedCallback;
    /**
     * Created on first registration and reused across later onStart/onStop cycles.
     */
    private ConnectivityReceiver connectivityReceiver;
    /**
     * Holds the stored vote id that the voting and end screens compare against event plus
     * contestant id.
     */
    private AppPreferences session;

    /**
     * Lets a caller replace the normal routing that follows a successful verification; see
     * onVerified.
     */
    public interface VerifiedCallback {
        void onUserVerified();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast succeeds only when App is the application class; otherwise onCreate throws
        // ClassCastException.
        app = (App) getApplication();
        session = new AppPreferences(this);
        setContentView(R.layout.activity_main);
        // Built once here; showProgress and hideProgress only show and dismiss this one instance.
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing both slots keeps the application from delivering callbacks to this activity
        // through them while it is paused.
        app.setEventListener(null);
        app.setOpenListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forgetting the last screen makes the first callback after resuming commit a fresh
        // fragment, even if it names the same screen as before.
        screenState = 0;
        app.setEventListener(this);
        app.setOpenListener(this);
        // Starts the chain on every resume: health check, then user verification, then onVerified,
        // then routeByVerification, which connects the socket whose events pick the screen.
        checkServerHealth();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so network changes are handled only while
        // the activity is visible.
        registerConnectivityReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterConnectivityReceiver();
    }

    //listeners
    public void setVerifiedCallback(VerifiedCallback callback) {
        this.verifiedCallback = callback;
    }

    /**
     * Delegates to the socket manager; the result goes to the given listener, not to this
     * activity.
     */
    public void requestOnboarding(App.OnboardingListener listener) {
        app.getSocketManager().requestOnboarding(listener);
    }

    /**
     * Same delegation as requestOnboarding, for the on-air request.
     */
    public void requestAir(App.AirListener listener) {
        app.getSocketManager().requestAir(listener);
    }

    //connectivity
    private void handleHealthResponse(ApiResponse response) {
        if (response.isSuccessful()) {
            try {
                JSONObject jsonObject = new JSONObject(response.getBody());
                // getBoolean throws JSONException when the key is missing or not a boolean, which
                // lands in the catch below.
                boolean forceUpdate = jsonObject.getBoolean("force_update");
                if (forceUpdate) {
                    DialogHelper.showMessageWithButton(MainActivity.this,
                            getString(R.string.version_check_msg),
                            getString(R.string.update),
                            (dialog, which) -> {
                                openPlayStore();
                                finish();
                            });
                } else {
                    app.verifyUser();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The retry re-runs the whole health check rather than just parsing again.
                DialogHelper.showExceptionErrorWithRetry(MainActivity.this, e, (dialog, which) -> {
                    checkServerHealth();
                });
            }
        } else {
            // Any unsuccessful response offers the same full retry.
            DialogHelper.showApiErrorWithRetry(MainActivity.this, response, (dialog, which) -> {
                checkServerHealth();
            });
        }
    }

    /**
     * Sends a GET with platform and version-name headers, so the server judges the installed
     * version. Any exception while building or starting the request, such as a missing package
     * entry, is only printed: no dialog or retry follows.
     */
    private void checkServerHealth() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            ApiRequest apiRequest = new ApiRequest("https://service.example/api/v1/helth", ApiRequest.HttpMethod.GET);
            apiRequest.addHeader(new Header("x-platform", "android"));
            apiRequest.addHeader(new Header("x-version", packageInfo.versionName));
            HttpTask httpTask = new HttpTask(MainActivity.this, apiRequest, new ResponseCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    handleHealthResponse(response);
                }
            });
            // The response arrives later through the callback above and goes to
            // handleHealthResponse.
            httpTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the store app's market scheme first and falls back to the web store page when no
     * activity can handle that intent; any other failure is printed and ignored.
     */
    private void openPlayStore() {
        try {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerConnectivityReceiver() {
        try {
            // The receiver is created once and reused, so unregisterConnectivityReceiver always
            // targets the same object that was registered.
            if (connectivityReceiver == null) {
                connectivityReceiver = new ConnectivityReceiver();
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, filter);
        } catch (Exception ignored) {
        }
    }

    private void unregisterConnectivityReceiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example when registration failed; that case is ignored here.
            unregisterReceiver(connectivityReceiver);
        } catch (Exception ignored) {
        }
    }

    //fragments
    private void showAccountStatusFragment() {
        hideProgress();
        if (screenState == 1) {
            return;
        }
        screenState = 1;
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A null name with the inclusive flag pops every entry on the stack.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit; the other show methods use
        // the same set.
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.layoutFragmentHolder, new AccountStatusFragment());
        transaction.commit();
    }

    /**
     * Reached from onDone and onUpcoming; it clears the back stack the same way as the account
     * status screen.
     */
    public void showUpcomingFragment() {
        hideProgress();
        if (screenState == 2) {
            return;
        }
        screenState = 2;
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.layoutFragmentHolder, new UpcomingFragment());
        transaction.commit();
    }

    /**
     * Decides between the end, wait and check-in screens. Any exception, including a null
     * contestant reaching getId, is caught and offers a retry that restarts from the health check.
     */
    public void showOnBoardingFragment(String event, boolean isEligible, boolean isOnBoarded, Record contestant) {
        try {
            hideProgress();
            if (!isEligible) {
                // The empty event and contestant id make the vote key empty, so the end screen
                // does not consult the stored vote id.
                showVotingEndFragment("", false, false, "");
                return;
            }
            // A user who has already checked in is sent to the wait screen instead of the check-in
            // screen.
            if (isOnBoarded) {
                showVotingWaitFragment(isEligible, isOnBoarded);
                return;
            }
            // The check-in screen is rebuilt only when the state or the contestant id changes.
            if (screenState == 3 && currentContestantId.equals(contestant.getId())) {
                return;
            }
            screenState = 3;
            currentContestantId = contestant.getId();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            OnBoardingFragment fragment = new OnBoardingFragment();
            // The setters run before commit, so the fragment holds its data before it is attached.
            fragment.setEligible(isEligible);
            fragment.setOnBoarded(isOnBoarded);
            fragment.setCandidate(contestant);
            transaction.replace(R.id.layoutFragmentHolder, fragment);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
            DialogHelper.showExceptionErrorWithRetry(MainActivity.this, e, (dialog, which) -> {
                checkServerHealth();
            });
        }
    }

    /**
     * Decides between the end screen and the voting screen; a failure offers the same health-check
     * retry as the other show methods.
     */
    public void showNowVotingFragment(String event, boolean isEligible, boolean isOnBoarded, boolean isVoted, Record contestant) {
        try {
            hideProgress();
            // The voting screen opens only when isEligible and isOnBoarded are both true and
            // isVoted is false. Any other mix goes to the end screen, with isVoted passed as its
            // voted flag.
            if (!isEligible || !isOnBoarded || isVoted) {
                // The contestant id goes on so the end screen can still match the stored vote id.
                showVotingEndFragment(event, isEligible, isVoted, contestant.getId());
                return;
            }
            // The key is the event followed by the contestant id, compared case-insensitively
            // with the stored vote id. A match shows the end screen with both flags true instead
            // of the voting screen.
            String voteKey = event + contestant.getId();
            if (voteKey.length() > 0 && voteKey.equalsIgnoreCase(session.getVoteNoId())) {
                showVotingEndFragment(event, true, true, contestant.getId());
                return;
            }
            // Repeated on-air callbacks for the same contestant keep the current voting screen.
            if (screenState == 5 && currentContestantId.equals(contestant.getId())) {
                return;
            }
            screenState = 5;
            currentContestantId = contestant.getId();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            NowVotingFragment fragment = new NowVotingFragment();
            fragment.setEvent(event);
            fragment.setEligible(isEligible);
            fragment.setOnBoarded(isOnBoarded);
            // isVoted is always false at this point, because the guard above returned for true.
            fragment.setVoted(isVoted);
            fragment.setCandidate(contestant);
            transaction.replace(R.id.layoutFragmentHolder, fragment);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
            DialogHelper.showExceptionErrorWithRetry(MainActivity.this, e, (dialog, which) -> {
                checkServerHealth();
            });
        }
    }

    /**
     * While screenState is 6 any further call returns at once, so new flags do not reach a showing
     * end screen until another screen is shown. event and contestantId serve only to build the
     * vote key; the fragment gets just the two flags.
     */
    public void showVotingEndFragment(String event, boolean isEligible, boolean isVoted, String contestantId) {
        try {
            hideProgress();
            if (screenState == 6) {
                return;
            }
            // Example: empty event and empty contestant id give a key of length 0, so the stored
            // vote id is skipped and the caller's isVoted stands.
            String voteKey = event + contestantId;
            // A stored vote id matching this event and contestant forces the voted flag on,
            // whatever the caller passed.
            if (voteKey.length() > 0 && voteKey.equalsIgnoreCase(session.getVoteNoId())) {
                isVoted = true;
            }
            screenState = 6;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            VotingEndFragment fragment = new VotingEndFragment();
            fragment.setEligible(isEligible);
            fragment.setVoted(isVoted);
            transaction.replace(R.id.layoutFragmentHolder, fragment);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
            DialogHelper.showExceptionErrorWithRetry(MainActivity.this, e, (dialog, which) -> {
                checkServerHealth();
            });
        }
    }

    public void showVotingWaitFragment(boolean isEligible, boolean isOnBoarded) {
        try {
            hideProgress();
            // The wait screen needs both flags true; otherwise the end screen is shown with its
            // voted flag off.
            if (!isEligible || !isOnBoarded) {
                // The caller's eligibility passes through, while the empty strings keep the stored
                // vote id out of the decision.
                showVotingEndFragment("", isEligible, false, "");
                return;
            }
            if (screenState == 4) {
                return;
            }
            screenState = 4;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            VotingWaitFragment fragment = new VotingWaitFragment();
            fragment.setEligible(isEligible);
            fragment.setOnBoarded(isOnBoarded);
            transaction.replace(R.id.layoutFragmentHolder, fragment);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
            DialogHelper.showExceptionErrorWithRetry(MainActivity.this, e, (dialog, which) -> {
                checkServerHealth();
            });
        }
    }

    //route
    public void routeByVerification() {
        if (app.verifiedStatus.equalsIgnoreCase("verified")) {
            showProgress();
            app.getSocketManager().connect();
        } else {
            showAccountStatusFragment();
        }
    }

    //show loading & error
    public void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.show();
            }
        });
    }

    /**
     * Each show method and most callbacks call this first, so a dialog left by showProgress closes
     * once any screen or message arrives.
     */
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
            }
        });
    }

    /**
     * Both flags are passed as true, and the empty strings leave the key empty. If the end screen
     * is already showing, nothing changes.
     */
    public void showVotedScreen() {
        showVotingEndFragment("", true, true, "");
    }

    @Override
    public void onVerifying() {
        showProgress();
    }

    @Override
    public void onVerified() {
        try {
            hideProgress();
            // A registered verified callback takes priority over normal routing. It stays set until
            // it is replaced with null.
            if (verifiedCallback != null) {
                verifiedCallback.onUserVerified();
            } else {
                routeByVerification();
            }
        } catch (Exception e) {
            e.printStackTrace();
            DialogHelper.showExceptionError(MainActivity.this, e);
        }
    }

    @Override
    public void onVerifyResult(ApiResponse result) {
        hideProgress();
        DialogHelper.showApiErrorWithRetry(MainActivity.this, result, (dialog, which) -> {
            app.verifyUser();
        });
    }

    @Override
    public void onVerifyError(Exception e) {
        hideProgress();
        DialogHelper.showExceptionError(MainActivity.this, e);
    }

    @Override
    public void onError(String message) {
        hideProgress();
        DialogHelper.showMessageNoButton(MainActivity.this, message);
    }

    @Override
    public void onDisconnected() {
        hideProgress();
    }

    @Override
    public void onEventReceived() {
        hideProgress();
    }

    @Override
    public void onOnboarding(String event, boolean isEligible, boolean isOnBoarded, Record contestant) {
        hideProgress();
        showOnBoardingFragment(event, isEligible, isOnBoarded, contestant);
    }

    @Override
    public void onAir(String event, boolean isEligible, boolean isOnBoarded, boolean isVoted, Record contestant) {
        hideProgress();
        showNowVotingFragment(event, isEligible, isOnBoarded, isVoted, contestant);
    }

    @Override
    public void onOpen() {
    }

    @Override
    public void onDone() {
        session.setVoteNoId("");
        hideProgress();
        showUpcomingFragment();
    }

    @Override
    public void onUpcoming() {
        session.setVoteNoId("");
        hideProgress();
        // Clearing the contestant id lets the same contestant show the check-in screen again after
        // the upcoming screen.
        currentContestantId = "";
        showUpcomingFragment();
    }

    @Override
    public void onWaitingToNext(String event, boolean isEligible, boolean isVoted, String contestantId) {
        hideProgress();
        showVotingEndFragment(event, isEligible, isVoted, contestantId);
    }

    @Override
    public void onSocketUnavailable() {
        DialogHelper.showMessageNoButton(MainActivity.this, getString(R.string.msg_toast_no_internet));
    }

    @Override
    public void onWaitingToAir(String event, boolean isEligible, boolean isOnBoarded, String contestantId) {
        hideProgress();
        showVotingWaitFragment(isEligible, isOnBoarded);
    }

    /**
     * Handles each connectivity broadcast. With a network it restarts verification directly,
     * without the health check; without one it shows the no-internet message. Exceptions are only
     * printed.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (NetworkUtils.isNetworkAvailable(MainActivity.this)) {
                    // Dismissing first closes an earlier no-internet message so it does not stay
                    // over the screen verification leads to.
                    DialogHelper.dismissCurrent();
                    app.verifyUser();
                } else {
                    DialogHelper.showMessageNoButton(MainActivity.this, getString(R.string.msg_toast_no_internet));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
