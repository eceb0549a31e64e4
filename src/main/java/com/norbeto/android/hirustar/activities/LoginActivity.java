/*
 * Signs a user in with email and password, or through Facebook, Google or Twitter. Each path posts
 * its credentials to its own endpoint through HttpTask, and every callback runs showResponse. On
 * success showResponse stores the token and profile fields in AppPreferences, tells App to send
 * the user-id tag and initialise its API, then opens MainActivity in a new task. Google results
 * return through onActivityResult with request code 52, and every other result goes to both the
 * Facebook callback manager and the Twitter client. onCreate must set up the session, dialog and
 * social clients before any click handler runs.
 */
package com.norbeto.android.hirustar.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.norbeto.android.api.ApiRequest;
import com.norbeto.android.api.ApiResponse;
import com.norbeto.android.api.HttpTask;
import com.norbeto.android.api.callback.ResponseCallback;
import com.norbeto.android.hirustar.App;
import com.norbeto.android.hirustar.R;
import com.norbeto.android.hirustar.utils.AppPreferences;
import com.norbeto.android.hirustar.utils.DialogHelper;
import com.norbeto.android.hirustar.utils.LoadingDialog;
import com.norbeto.android.hirustar.utils.NetworkUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.Arrays;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener{

    /**
     * The two fields below are bound in onCreate. submitLogin reads them to check the input and to
     * build the login form.
     */
    private EditText emailField;
    private EditText passwordField;

    /**
     * Created lazily in watchConnectivity and reused, so onStop unregisters the same instance
     * onStart registered.
     */
    private NetworkChangeReceiver receiver;
    private LoadingDialog progressDialog;
    /**
     * Written only by showResponse after a successful login, one setter per field of the response
     * body.
     */
    private AppPreferences session;
    /**
     * Obtained by casting getApplication, so the manifest's application class must be App, or
     * onCreate throws ClassCastException.
     */
    private App application;

    /**
     * Facebook results reach facebookCallback only through this manager, which is why
     * onActivityResult forwards non-Google results to it.
     */
    private CallbackManager callbackManager; //facebook
    private GoogleApiClient googleClient; //google
    private TwitterAuthClient twitterClient; //twitter

    /**
     * Only onSuccess continues the flow. A cancelled or failed Facebook login leaves the screen as
     * it was, with no dialog.
     */
    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            handleLoginResult(loginResult);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException exception) {
        }
    };

    ///////////// TOOLS

    private void watchConnectivity(){
        try{
            if(receiver == null){
                receiver = new NetworkChangeReceiver();
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(receiver, filter);
        }
        catch (Exception e){
        }
    }

    private void unwatchConnectivity(){
        try{
            unregisterReceiver(receiver);
        }
        catch (Exception e){
        }
    }

    ///// POSTS

    private void loginWithGoogle(String accessToken){
        try {
            // The Google path sends the ID token from onActivityResult under the form name
            // access_token.
            ApiRequest request = new ApiRequest("https://api.backend.example/api/v1/users/oauth/google/android", ApiRequest.HttpMethod.POST);

            FormBody.Builder builder = new FormBody.Builder();
            //parameters
            builder.addEncoded("access_token", accessToken);

            request.setBody(builder.build());

            HttpTask task = new HttpTask(this, request, new ResponseCallback() {
                @Override
                public void onResponse(final ApiResponse response) {
                    showResponse(response);
                }
            });

            //show progress dialog
            progressDialog.show();

            //execute
            task.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from handleLoginResult with the Facebook access-token string, and sent the same way
     * as the Google token but to the Facebook endpoint.
     */
    private void loginWithFacebook(String token){
        try {
            ApiRequest request = new ApiRequest("https://api.backend.example/api/v1/users/oauth/facebook", ApiRequest.HttpMethod.POST);

            FormBody.Builder builder = new FormBody.Builder();
            //parameters
            builder.addEncoded("access_token", token);

            request.setBody(builder.build());

            HttpTask task = new HttpTask(this, request, new ResponseCallback() {
                @Override
                public void onResponse(final ApiResponse response) {
                    showResponse(response);
                }
            });

            //show progress dialog
            progressDialog.show();

            //execute
            task.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * userId arrives as the decimal text of Twitter's numeric id. For example, 12345L becomes
     * "12345".
     */
    private void loginWithTwitter(String userId, String oauthToken, String oauthSecret){
        try {
            ApiRequest request = new ApiRequest("https://api.backend.example/api/v1/users/oauth/twitter", ApiRequest.HttpMethod.POST);

            FormBody.Builder builder = new FormBody.Builder();
            //parameters
            builder.addEncoded("oauth_token", oauthToken);
            // The token, the secret and the user id are all added with addEncoded, so each is sent
            // exactly as received from the Twitter SDK.
            builder.addEncoded("oauth_token_secret", oauthSecret);
            builder.addEncoded("user_id", userId);

            request.setBody(builder.build());

            HttpTask task = new HttpTask(this, request, new ResponseCallback() {
                @Override
                public void onResponse(final ApiResponse response) {
                    showResponse(response);
                }
            });

            //show progress dialog
            progressDialog.show();

            //execute
            task.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * msg stays 0 only on the branch that sends the request, and that branch returns early. So
     * showError at the end always gets one of the two validation strings.
     */
    private void submitLogin(){
        //check email
        int msg = 0;

        // The email is checked first, so when both fields are bad only the email message shows. A
        // valid email with an empty password gives please_enter_password.
        if(!android.util.Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()){
            msg = R.string.please_enter_valid_email;
        }
        else if(TextUtils.isEmpty(passwordField.getText().toString())){
            msg = R.string.please_enter_password;
        }
        else{
            //hide keyboard
            try{
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // As in the reset screen, a null current focus throws here, the catch swallows it,
                // and the login request still goes out.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            catch (Exception e){
            }

            //post request
            try {
                ApiRequest request = new ApiRequest("https://api.backend.example/api/v1/users/login", ApiRequest.HttpMethod.POST);

                FormBody.Builder builder = new FormBody.Builder();
                //parameters
                builder.add("email", emailField.getText().toString());
                // add encodes both fields, so the server decodes them back to what was typed.
                builder.add("password", passwordField.getText().toString());

                request.setBody(builder.build());

                HttpTask task = new HttpTask(this, request, new ResponseCallback() {
                    @Override
                    public void onResponse(final ApiResponse response) {
                        showResponse(response);
                    }
                });

                //show progress dialog
                progressDialog.show();

                //execute
                task.execute();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // This return keeps the request branch from reaching the error dialog below.
            return;
        }

        //show toast message
        DialogHelper.showError(this, getString(msg));
    }

    ///// responses

    private void showResponse(ApiResponse response){
        // The dialog is closed before parsing, so every outcome below leaves no spinner running.
        if(progressDialog != null){
            progressDialog.dismiss();
        }

        if(response.isSuccessful()){
            try{
                //save token
                JSONObject object = new JSONObject(response.getBody());

                // The body must hold the keys token, _id, name, email and profileImage. The
                // setters run in order, so if a later key is missing the earlier values are
                // already saved before getString throws and the generic error is shown.
                session.setAuthToken(object.getString("token"));
                session.setUserId(object.getString("_id"));
                session.setUserName(object.getString("name"));
                session.setUserEmail(object.getString("email"));
                session.setUserProfileImage(object.getString("profileImage"));

                //init
                application.sendUserIdTag();
                // This runs only after all five session fields are stored, and openMenu runs after
                // it.
                application.initApi();

                //launch menu screen
                openMenu();
            }
            catch (JSONException e){
                e.printStackTrace();
                DialogHelper.showGenericError(this);
            }

        }
        else{
            DialogHelper.showApiError(this, response);
        }
    }

    ///// Facebook

    private void startFacebookLogin(){
        // The SDK login starts only when NetworkUtils reports a connection, and it asks Facebook
        // for the public_profile and email permissions.
        if(NetworkUtils.isNetworkAvailable(this)){
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        }
        else{
            //show toast message
            DialogHelper.showError(this, getString(R.string.msg_toast_no_internet));
        }
    }

    /**
     * Only the token string from the Facebook access token is used and passed on to
     * loginWithFacebook.
     */
    private void handleLoginResult(LoginResult loginResult) {
        //login
        loginWithFacebook(loginResult.getAccessToken().getToken());
    }

    ///// Google

    private void startGoogleLogin(){
        if(NetworkUtils.isNetworkAvailable(this)){
            try {
                // A connected client is signed out before the sign-in intent is built. Any
                // exception from this is swallowed so the sign-in still starts.
                if (googleClient.isConnected()) {
                    Auth.GoogleSignInApi.signOut(googleClient);
                }
            } catch (Exception e) {
            }

            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleClient);
            // 52 is the request code for Google sign-in
            startActivityForResult(signInIntent, 52);
        }
        else{
            //show toast message
            DialogHelper.showError(this, getString(R.string.msg_toast_no_internet));
        }
    }

    ///// Twitter

    private void startTwitterLogin(){
        if(NetworkUtils.isNetworkAvailable(this)){
            // A Twitter failure is only logged. On success the session's user id, token and secret
            // are passed on to loginWithTwitter.
            twitterClient.authorize(this, new Callback<TwitterSession>() {
                @Override
                public void failure(TwitterException exception) {
                    exception.printStackTrace();
                }

                @Override
                public void success(Result<TwitterSession> result) {
                    TwitterAuthToken authToken = result.data.getAuthToken();
                    // getUserId returns a long, so String.valueOf turns it into the decimal string
                    // the form needs.
                    String userId = String.valueOf(result.data.getUserId());
                    String token = authToken.token;
                    String secret = authToken.secret;

                    //login
                    loginWithTwitter(userId, token, secret);
                }
            });
        }
        else{
            //show toast message
            DialogHelper.showError(this, getString(R.string.msg_toast_no_internet));
        }
    }

    ////// ACTIVITY RESULTS

    private void openMenu(){
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity below MainActivity, so back from the
        // menu does not return to login or the language screens. finish also ends this instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only code 52 is treated as Google sign-in. Every other code goes to both the Facebook
        // and the Twitter handlers.
        if (requestCode == 52) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A null result or an unsuccessful one, such as the user backing out of the account
            // picker, does nothing.
            if (result != null) {
                if (result.isSuccess()) {
                    // An ID token is available because onCreate configured the sign-in options
                    // with requestIdToken and the google_sign_in_id string.
                    loginWithGoogle(result.getSignInAccount().getIdToken());
                }
            }
        } else {
            // Both calls get the same arguments, so a Twitter result also passes through the
            // Facebook manager and the reverse.
            callbackManager.onActivityResult(requestCode, resultCode, data);
            twitterClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    //// LISTENERS

    public void onClick(View view){
        if(view.getId() == R.id.tvForgotPassword){
            // This activity stays on the stack here, so finishing the reset screen returns to
            // login.
            startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
        }

        if(view.getId() == R.id.tvLogin){
            submitLogin();
        }

        if(view.getId() == R.id.tvRegister){
            // Unlike forgot password, opening registration finishes login, so back from
            // registration does not return here.
            startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            finish();
        }

        if(view.getId() == R.id.tvFbLogin){
            startFacebookLogin();
        }

        if(view.getId() == R.id.tvGoogleLogin){
            startGoogleLogin();
        }

        if(view.getId() == R.id.tvTwitterLogin){
            startTwitterLogin();
        }

        if(view.getId() == R.id.ivBack){
            onBackPressed();
        }

    }

    //// Google Listener

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    //// NETWORK

    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try{
                if(NetworkUtils.isNetworkAvailable(LoginActivity.this)){
                    DialogHelper.dismissCurrent();
                }
                else{
                    DialogHelper.showMessageNoButton(LoginActivity.this, getString(R.string.msg_toast_no_internet));
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    //// LIFECYCLE


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These are set before any click can reach showResponse, which depends on both.
        application = (App) getApplication();
        session = new AppPreferences(this);
        // The go-button flag in AppPreferences is set to false each time this screen is created.
        session.setGoButtonPressed(false);

        //progress
        progressDialog = new LoadingDialog(this);

        //layout
        setContentView(R.layout.activity_login);

        emailField = findViewById(R.id.etEmail);
        passwordField = findViewById(R.id.etPassword);

        //facebook

        callbackManager = CallbackManager.Factory.create();
        // The callback is attached to the shared LoginManager through this activity's
        // callbackManager, so the results forwarded in onActivityResult reach facebookCallback.
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);

        //google

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_sign_in_id))
                .requestEmail()
                .requestProfile()
                .build();

        // enableAutoManage ties the client's connection to this activity's lifecycle and sends
        // connection failures to onConnectionFailed on this class.
        googleClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        //twitter

        twitterClient = new TwitterAuthClient();

        //rising star
        findViewById(R.id.ivRisingStar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://www.tvshow.example"));
                    startActivity(intent);
                }
                catch(Exception e){
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connectivity watching uses the same onStart and onStop pairing as the reset screen.
        watchConnectivity();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unwatchConnectivity();
    }
}
