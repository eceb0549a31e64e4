/*
 * Drives the sign-up screen: a user either fills in name, email, password and a profile photo, or
 * signs in through Facebook, Google or Twitter. Photo selection runs through PhotoChoiceDialog, a
 * runtime permission check, the camera or gallery, and then compressAndShowPhoto, which leaves a
 * compressed JPEG path in compressedPhotoPath. Email sign-up is two requests in a fixed order: the
 * signup form first, then, once handleAuthResponse has stored the returned token and user data in
 * AppPreferences, a multipart upload of that compressed photo. Social sign-in sends the provider
 * token to the server and goes straight to MainActivity on success. A connectivity receiver
 * registered between onStart and onStop shows or clears an offline message.
 */
package com.norbeto.android.hirustar.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.norbeto.android.api.ApiRequest;
import com.norbeto.android.api.ApiResponse;
import com.norbeto.android.api.HttpTask;
import com.norbeto.android.api.callback.ResponseCallback;
import com.norbeto.android.hirustar.App;
import com.norbeto.android.hirustar.R;
import com.norbeto.android.hirustar.photochoice.PhotoChoiceDialog;
import com.norbeto.android.hirustar.utils.AppPreferences;
import com.norbeto.android.hirustar.utils.DialogHelper;
import com.norbeto.android.hirustar.utils.FilePathResolver;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import de.hdodenhof.circleimageview.CircleImageView;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also acts as the photo-source listener for PhotoChoiceDialog and as the failure
 * listener for the auto-managed Google client.
 */
public class RegisterActivity extends BaseActivity implements PhotoChoiceDialog.PhotoChoiceListener,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Created once on first registration and reused on every later onStart, so onStop always
     * unregisters the same instance that was registered.
     */
    private ConnectivityReceiver connectivityReceiver;
    private LoadingDialog progressDialog;
    private EditText nameInput, emailInput, passwordInput, confirmPasswordInput;
    /**
     * Absolute path of the uncompressed source image: the temp file the camera writes into, or the
     * path restored from saved state. Starts empty, so new File("") does not exist and
     * compressAndShowPhoto does nothing.
     */
    private String profilePicturePath = "";
    /**
     * Path of the compressed JPEG made by compressAndShowPhoto; submitRegistration requires this
     * file to exist, and uploadProfilePhoto sends it.
     */
    private String compressedPhotoPath = "";
    private App app;
    /**
     * Persists the token, id, name, email and image returned by the server after signup or social
     * sign-in.
     */
    private AppPreferences userSession;
    private CircleImageView profileImageView;

    /**
     * Receives activity results from onActivityResult and routes them to the login callback
     * registered in onCreate.
     */
    private CallbackManager facebookCallbackManager;
    private FacebookCallback<LoginResult> facebookLoginCallback;
    private GoogleApiClient googleApiClient;

    private TwitterAuthClient twitterAuthClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The App instance is kept so that verifyUser and initApi can be called after a session is
        // stored.
        app = (App) getApplication();
        userSession = new AppPreferences(this);
        progressDialog = new LoadingDialog(this);
        setContentView(R.layout.activity_register);
        profileImageView = findViewById(R.id.civPhoto);
        nameInput = findViewById(R.id.etName);
        emailInput = findViewById(R.id.etEmail);
        passwordInput = findViewById(R.id.etPassword);
        confirmPasswordInput = findViewById(R.id.etConfirmPassword);

        facebookCallbackManager = CallbackManager.Factory.create();
        // On success only the access token string goes on to the server; cancel and error are
        // silently ignored, so the screen simply stays as it was.
        facebookLoginCallback = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                //server call
                sendFacebookLogin(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        };
        LoginManager.getInstance().registerCallback(facebookCallbackManager, facebookLoginCallback);

        // Requests an ID token for the client id in google_sign_in_id, plus email and profile. The
        // ID token is what sendGoogleLogin forwards.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_sign_in_id))
                .requestEmail()
                .requestProfile()
                .build();

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and reports unresolved failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        twitterAuthClient = new TwitterAuthClient();
    }

    /**
     * Shrinks the chosen image to at most 800x800 at JPEG quality 75, writes it to a "compressed"
     * folder in the external cache, records its path and shows it in the round avatar view. A
     * missing file or any compression failure is only logged, which leaves compressedPhotoPath
     * unchanged.
     */
    private void compressAndShowPhoto(File file) {
        try {
            if (file.exists()) {
                File photo = new Compressor(this).setMaxWidth(800).setMaxHeight(800).setQuality(75)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setDestinationDirectoryPath(new File(getExternalCacheDir(), "compressed").getAbsolutePath())
                        .compressToFile(file);
                compressedPhotoPath = photo.getAbsolutePath();
                try {
                    // The display failure has its own catch, so compressedPhotoPath stays set even
                    // if the preview cannot be shown.
                    ImageLoader.getInstance().displayImage("file://" + photo.getAbsolutePath(), profileImageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the clicked view's id. The checks are independent ifs, but the ids are
     * distinct, so at most one branch runs per click.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.layoutPhoto) {
            PhotoChoiceDialog photoChoiceDialog = new PhotoChoiceDialog();
            photoChoiceDialog.setListener(this);
            photoChoiceDialog.show(getSupportFragmentManager(), "PhotoChoiceDialogFragment");
        }
        if (view.getId() == R.id.tvRegister) {
            submitRegistration();
        }
        if (view.getId() == R.id.tvFbLogin) {
            startFacebookLogin();
        }
        if (view.getId() == R.id.tvGoogleLogin) {
            startGoogleLogin();
        }
        if (view.getId() == R.id.tvTwitterLogin) {
            startTwitterLogin();
        }
        if (view.getId() == R.id.tvLogin) {
            startActivity(new Intent(this, LoginActivity.class));
            // The register screen is finished, so back from the login screen does not return here.
            finish();
        }
        if (view.getId() == R.id.ivBack) {
            onBackPressed();
        }
    }

    /**
     * Re-checks both permissions itself because onRequestPermissionsResult calls it after looking
     * only at the first grant result; if either is still missing, the user sees permission_denied.
     */
    private void openCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            try {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String imageFileName = "JPEG_" + timeStamp + "_";
                // The photo is created in the app's own pictures folder, and its path is saved
                // before launch. The camera writes to the URI given in EXTRA_OUTPUT and returns no
                // image data, so onActivityResult for code 31 reads the file from
                // profilePicturePath.
                File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File photo = File.createTempFile(imageFileName, ".jpg", storageDir);
                profilePicturePath = photo.getAbsolutePath();
                // The file is exposed through the app's FileProvider authority (package name plus
                // ".provider"), which is what lets an outside camera app write to it.
                Uri photoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", photo);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                takePictureIntent.putExtra("return-data", false);
                // On API 21 and lower, the URI is also placed in ClipData with read and write
                // grant flags, so that the grant reaches the camera app.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    takePictureIntent.setClipData(ClipData.newRawUri("", photoUri));
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // Request code 31 is matched in onActivityResult to compress the captured file.
                startActivityForResult(takePictureIntent, 31);
            } catch (Exception e) {
                e.printStackTrace();
                DialogHelper.showError(this, getString(R.string.unable_to_start_camera_application));
            }
        } else {
            DialogHelper.showError(this, getString(R.string.permission_denied));
        }
    }

    private void openGallery() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            // Any content provider may answer; the returned URI is turned into a file path in
            // onActivityResult under request code 32.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 32);
        } else {
            DialogHelper.showError(this, getString(R.string.permission_denied));
        }
    }

    /**
     * Opens the camera at once when both CAMERA and WRITE_EXTERNAL_STORAGE are granted; otherwise
     * it asks for both under request code 21, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED)) {
            openCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 21);
        }
    }

    /**
     * Gallery access needs only the storage permission, requested under code 22 when it is
     * missing.
     */
    private void requestGalleryPermission() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 22);
        } else {
            openGallery();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 21:
                // An empty grantResults array, which happens when the request is interrupted,
                // counts as denied. For code 21, only the CAMERA result is checked here;
                // openCamera checks storage again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    DialogHelper.showError(this, getString(R.string.permission_denied));
                }
                break;
            case 22:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    DialogHelper.showError(this, getString(R.string.permission_denied));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPhotoSourceChosen(String source) {
        // The source string is matched without regard to case; any other value is ignored and
        // nothing opens.
        if (source.equalsIgnoreCase("camera")) {
            requestCameraPermission();
        } else if (source.equalsIgnoreCase("gallery")) {
            requestGalleryPermission();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            // Puts back the camera file path saved by onSaveInstanceState, so a capture still
            // resolves if the activity was recreated while the camera app was in front.
            if (savedInstanceState.containsKey("profilePicturePath")) {
                profilePicturePath = savedInstanceState.getString("profilePicturePath");
            }
        } catch (Exception e) {

        }
        try {
            // Compresses the restored source again to rebuild compressedPhotoPath and the preview.
            // With no saved path, the empty path names no file and nothing happens.
            compressAndShowPhoto(new File(profilePicturePath));
        } catch (Exception e) {

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (profilePicturePath != null) {
                // Only the raw source path is saved; the compressed path is rebuilt from it on
                // restore.
                outState.putString("profilePicturePath", profilePicturePath);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 31 && resultCode == RESULT_OK) {
            // Depends on profilePicturePath having been set in openCamera or restored from saved
            // state before this result arrives.
            File file = new File(profilePicturePath);
            compressAndShowPhoto(file);
        }
        if (requestCode == 32 && resultCode == RESULT_OK) {
            try {
                // FilePathResolver turns the content URI into a file path. A null intent, a null
                // path or a resolver failure lands in the catch and shows unable_to_open_file.
                Uri uri = data.getData();
                String path = FilePathResolver.getPath(this, uri);
                File file = new File(path);
                compressAndShowPhoto(file);
            } catch (Exception e) {
                DialogHelper.showError(this, getString(R.string.unable_to_open_file));
            }
        }
        // Code 53 is the Google sign-in intent from startGoogleLogin. Every other result,
        // including the camera and gallery codes, is passed to both the Facebook and Twitter
        // handlers, which act only on their own login flows.
        if (requestCode == 53) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null && result.isSuccess()) {
                // The ID token, not an OAuth access token, is sent even though the parameter is
                // named accessToken.
                sendGoogleLogin(result.getSignInAccount().getIdToken());
            }
        } else {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Validates the form in a fixed order and shows only the first failed rule. For example, with
     * a photo chosen, name "Ann" fails the four-character minimum, and a seven-character password
     * fails the eight-character minimum. The all-empty message appears only when the photo is also
     * missing; with a photo and empty fields, the result is please_enter_valid_name.
     */
    private void submitRegistration() {
        String message = "";
        File photoFile = new File(compressedPhotoPath);
        if (!photoFile.exists() && TextUtils.isEmpty(nameInput.getText().toString()) &&
                TextUtils.isEmpty(emailInput.getText().toString()) &&
                TextUtils.isEmpty(passwordInput.getText().toString()) &&
                TextUtils.isEmpty(confirmPasswordInput.getText().toString())) {
            message = getString(R.string.all_inputs_required);
        } else if (!photoFile.exists()) {
            message = getString(R.string.profile_picture_required);
        } else if (TextUtils.isEmpty(nameInput.getText().toString())) {
            message = getString(R.string.please_enter_valid_name);
        } else if (nameInput.getText().length() < 4) {
            message = getString(R.string.name_length);
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString()).matches()) {
            message = getString(R.string.please_enter_valid_email);
        } else if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            message = getString(R.string.please_enter_password);
        } else if (passwordInput.getText().length() < 8) {
            message = getString(R.string.password_length);
        } else if (TextUtils.isEmpty(confirmPasswordInput.getText().toString())) {
            message = getString(R.string.please_enter_confirm_password);
        } else if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
            message = getString(R.string.password_mismatch);
        } else {
            try {
                // The photo is not part of this form. It is uploaded by a second request after
                // signup succeeds, which needs the token stored in handleAuthResponse.
                ApiRequest apiRequest = new ApiRequest("https://api.talentapp.example/api/v1/users/signup", ApiRequest.HttpMethod.POST);
                FormBody.Builder bodyBuilder = new FormBody.Builder();
                bodyBuilder.add("name", nameInput.getText().toString());
                bodyBuilder.add("email", emailInput.getText().toString());
                bodyBuilder.add("password", passwordInput.getText().toString());
                bodyBuilder.add("passwordConfirm", confirmPasswordInput.getText().toString());
                RequestBody body = bodyBuilder.build();
                apiRequest.setBody(body);
                HttpTask task = new HttpTask(this,
                        apiRequest, new ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        handleAuthResponse(response);
                    }
                });
                // The loading dialog stays up across both requests; handleAuthResponse does not
                // dismiss it on success, and handlePhotoUploadResponse closes it.
                progressDialog.show();
                task.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns early so that the error dialog below is shown only for a validation failure.
            return;
        }
        DialogHelper.showError(this, message);
    }

    /**
     * On success, stores the session fields from the signup JSON, then calls verifyUser and
     * initApi so that the next request, the photo upload, runs with the new session. A missing key
     * throws JSONException, which closes the dialog and shows a generic error before any upload
     * starts.
     */
    private void handleAuthResponse(ApiResponse response) {
        if (response.isSuccessful()) {
            try {
                JSONObject jsonObject = new JSONObject(response.getBody());
                String token = jsonObject.getString("token");
                userSession.setAuthToken(token);
                userSession.setUserId(jsonObject.getString("_id"));
                userSession.setUserName(jsonObject.getString("name"));
                userSession.setUserEmail(jsonObject.getString("email"));
                userSession.setUserProfileImage(jsonObject.getString("profileImage"));
                app.verifyUser();
                app.initApi();
                //signed up. upload the profile photo now
                uploadProfilePhoto();
            } catch (JSONException e) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                e.printStackTrace();
                DialogHelper.showGenericError(this);
            }
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            DialogHelper.showApiError(this, response);
        }
    }

    /**
     * Sends compressedPhotoPath as a multipart form field named "photo". The MIME type comes from
     * the text after the last dot, for example "x.jpg" gives "image/jpeg". The upload runs only if
     * that type contains "image".
     */
    private void uploadProfilePhoto() {
        try {
            File file = new File(compressedPhotoPath);
            if (file.exists()) {
                String name = file.getName();
                String[] ext = name.split("\\.");
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext[ext.length - 1]);
                // The compressed file is always a JPEG, so a name with no known extension is sent as one.
                if (mimeType == null) {
                    mimeType = "image/jpeg";
                }
                if (mimeType.toLowerCase(Locale.getDefault()).contains("image")) {
                    // The current time in milliseconds is prefixed to the uploaded file name, for
                    // example "<millis>_x.jpg".
                    name = System.currentTimeMillis() + "_" + file.getName();
                    MediaType mediaType = MediaType.parse(mimeType);
                    MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
                    multipartBuilder.setType(MultipartBody.FORM);
                    multipartBuilder.addFormDataPart("photo", name,
                            RequestBody.create(mediaType, file));
                    ApiRequest apiRequest = new ApiRequest("https://api.talentapp.example/api/v1/users/uploadPhoto", ApiRequest.HttpMethod.POST);
                    apiRequest.setBody(multipartBuilder.build());
                    // The upload gets its own timeout value of 300, set on the request itself
                    // rather than taken from any shared default.
                    apiRequest.setTimeout(300);
                    HttpTask task = new HttpTask(this,
                            apiRequest, new ResponseCallback() {
                        @Override
                        public void onResponse(ApiResponse response) {
                            handlePhotoUploadResponse(response);
                        }
                    });
                    progressDialog.show();
                    task.execute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The final step of email sign-up. On success, it replaces the stored profile image with the
     * uploaded one and opens the main screen. On any failure, it blanks the stored auth token, so
     * the account created by signup is not left signed in without a photo.
     */
    private void handlePhotoUploadResponse(ApiResponse response) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        try {
            if (response.isSuccessful()) {
                try {
                    JSONObject jsonObject = new JSONObject(response.getBody());
                    String photo = jsonObject.getString("profileImage");
                    userSession.setUserProfileImage(photo);
                    goToMainActivity();
                } catch (Exception e) {
                    userSession.setAuthToken("");
                    e.printStackTrace();
                    DialogHelper.showGenericError(this);
                }
            } else {
                userSession.setAuthToken("");
                DialogHelper.showApiError(this, response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DialogHelper.showExceptionError(this, e);
        }
    }

    /**
     * NEW_TASK with CLEAR_TASK empties the back stack, so back from the main screen does not
     * return to registration.
     */
    private void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, so connectivity changes are watched only while the screen is
        // visible.
        registerConnectivityReceiver();
    }

    private void registerConnectivityReceiver() {
        try {
            // The receiver is built lazily and kept for later starts.
            if (connectivityReceiver == null) {
                connectivityReceiver = new ConnectivityReceiver();
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, intentFilter);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterConnectivityReceiver();
    }

    private void unregisterConnectivityReceiver() {
        try {
            // The catch absorbs the IllegalArgumentException that unregisterReceiver throws when
            // the receiver was never registered, for example after a failed registration in
            // onStart.
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Runs on every connectivity change: when offline it shows a message with no button, and when
     * a network returns it dismisses DialogHelper's current dialog, which may be that message.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (NetworkUtils.isNetworkAvailable(RegisterActivity.this)) {
                    DialogHelper.dismissCurrent();
                } else {
                    DialogHelper.showMessageNoButton(RegisterActivity.this, getString(R.string.msg_toast_no_internet));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startFacebookLogin() {
        if (NetworkUtils.isNetworkAvailable(RegisterActivity.this)) {
            // Asks only for public_profile and email; the result comes back through
            // onActivityResult into facebookCallbackManager and then facebookLoginCallback.
            LoginManager.getInstance().logInWithReadPermissions(RegisterActivity.this, Arrays.asList("public_profile", "email"));
        } else {
            DialogHelper.showError(this, getString(R.string.msg_toast_no_internet));
        }
    }

    private void sendFacebookLogin(String accessToken) {
        try {
            ApiRequest apiRequest = new ApiRequest("https://api.talentapp.example/api/v1/users/oauth/facebook", ApiRequest.HttpMethod.POST);
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            // addEncoded puts the token into the form body as given, without form-encoding it
            // again.
            bodyBuilder.addEncoded("access_token", accessToken);
            RequestBody body = bodyBuilder.build();
            apiRequest.setBody(body);
            HttpTask task = new HttpTask(this,
                    apiRequest, new ResponseCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    handleSocialLoginResponse(response);
                }
            });
            progressDialog.show();
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by all three providers. Unlike signup, it dismisses the loading dialog first and,
     * after storing the same five session fields, goes straight to the main screen without any
     * photo upload.
     */
    private void handleSocialLoginResponse(ApiResponse response) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (response.isSuccessful()) {
            try {
                JSONObject jsonObject = new JSONObject(response.getBody());
                String token = jsonObject.getString("token");
                userSession.setAuthToken(token);
                userSession.setUserId(jsonObject.getString("_id"));
                userSession.setUserName(jsonObject.getString("name"));
                userSession.setUserEmail(jsonObject.getString("email"));
                userSession.setUserProfileImage(jsonObject.getString("profileImage"));
                app.verifyUser();
                app.initApi();
                //all done.
                goToMainActivity();
            } catch (JSONException e) {
                e.printStackTrace();
                DialogHelper.showGenericError(this);
            }
        } else {
            DialogHelper.showApiError(this, response);
        }
    }


    /**
     * Left empty: unresolved Google connection failures produce no message here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    private void startGoogleLogin() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                // Signing out of a connected client clears the last chosen account, so the sign-in
                // intent offers the account picker again instead of reusing it silently.
                if (googleApiClient.isConnected()) {
                    Auth.GoogleSignInApi.signOut(googleApiClient);
                }
            } catch (Exception e) {
            }
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            // The result is handled in onActivityResult under code 53.
            startActivityForResult(signInIntent, 53);
        } else {
            DialogHelper.showError(this, getString(R.string.msg_toast_no_internet));
        }
    }

    private void sendGoogleLogin(String accessToken) {
        try {
            ApiRequest apiRequest = new ApiRequest("https://api.talentapp.example/api/v1/users/oauth/google/android", ApiRequest.HttpMethod.POST);
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            bodyBuilder.addEncoded("access_token", accessToken);
            RequestBody body = bodyBuilder.build();
            apiRequest.setBody(body);
            HttpTask task = new HttpTask(this,
                    apiRequest, new ResponseCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    handleSocialLoginResponse(response);
                }
            });
            progressDialog.show();
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startTwitterLogin() {
        if (NetworkUtils.isNetworkAvailable(RegisterActivity.this)) {
            // The Twitter client starts its own authorization screen; its result comes back
            // through onActivityResult to twitterAuthClient, which then calls this callback.
            // Failures are only logged.
            twitterAuthClient.authorize(RegisterActivity.this, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    TwitterSession session = result.data;
                    TwitterAuthToken authToken = session.getAuthToken();
                    // The numeric user id is sent as a decimal string with the token and secret.
                    String userId = String.valueOf(session.getUserId());
                    String token = authToken.token;
                    String secret = authToken.secret;
                    sendTwitterLogin(userId, token, secret);
                }

                @Override
                public void failure(TwitterException e) {
                    e.printStackTrace();
                }
            });
        } else {
            DialogHelper.showError(this, getString(R.string.msg_toast_no_internet));
        }
    }

    /**
     * Sends all three Twitter values as pre-encoded form fields and hands the response to the same
     * handler used by the other social logins.
     */
    private void sendTwitterLogin(String userId, String token, String secret) {
        try {
            ApiRequest apiRequest = new ApiRequest("https://api.talentapp.example/api/v1/users/oauth/twitter", ApiRequest.HttpMethod.POST);
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            bodyBuilder.addEncoded("oauth_token", token);
            bodyBuilder.addEncoded("oauth_token_secret", secret);
            bodyBuilder.addEncoded("user_id", userId);
            RequestBody body = bodyBuilder.build();
            apiRequest.setBody(body);
            HttpTask task = new HttpTask(this,
                    apiRequest, new ResponseCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    handleSocialLoginResponse(response);
                }
            });
            progressDialog.show();
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
