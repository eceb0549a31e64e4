/*
 * Lets a user request a password reset by email. A tap on the send view checks the address, hides
 * the keyboard and posts it as a form through HttpTask. The callback passes the ApiResponse to
 * showResponse, which closes the loading dialog and shows either the server's success message or
 * an error. While the screen is started, a connectivity receiver shows a buttonless no-internet
 * message when the network drops and dismisses the current dialog when it returns. onCreate must
 * build progressDialog before any submit, because submitForm shows it without a null check.
 */
package com.norbeto.android.hirustar.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.norbeto.android.api.ApiRequest;
import com.norbeto.android.api.ApiResponse;
import com.norbeto.android.api.HttpTask;
import com.norbeto.android.api.callback.ResponseCallback;
import com.norbeto.android.hirustar.R;
import com.norbeto.android.hirustar.utils.DialogHelper;
import com.norbeto.android.hirustar.utils.LoadingDialog;
import com.norbeto.android.hirustar.utils.NetworkUtils;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActivity {

    /**
     * Bound in onCreate from etEmail and read twice in submitForm, once to check the address and
     * once to build the form body.
     */
    private EditText emailField;

    /**
     * Created lazily on the first onStart and then kept, so later start and stop cycles register
     * and unregister the same instance.
     */
    private NetworkChangeReceiver receiver;
    private LoadingDialog progressDialog;

    ///////////// TOOLS

    private void watchConnectivity(){
        try{
            // Reusing one instance matters because unregisterReceiver in onStop must receive the
            // exact object that was registered.
            if(receiver == null){
                receiver = new NetworkChangeReceiver();
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Any exception from registering is swallowed, so the screen then works without the
            // offline message.
            registerReceiver(receiver, filter);
        }
        catch (Exception e){
        }
    }

    private void unwatchConnectivity(){
        try{
            // If the receiver was never registered, Android throws IllegalArgumentException here,
            // and the empty catch absorbs it.
            unregisterReceiver(receiver);
        }
        catch (Exception e){
        }
    }

    ////// POST

    private void submitForm(){
        //check email
        if(!android.util.Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()){
            // Returning here skips the keyboard and network steps, so a malformed address such as
            // "name@" never leaves the device.
            DialogHelper.showError(this, getString(R.string.please_enter_valid_email));
            return;
        }

        //hide keyboard
        try{
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus, and the resulting exception is
            // swallowed so the request is still sent.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        catch (Exception e){
        }

        //post request
        try {
            ApiRequest request = new ApiRequest("https://api.backend.example/api/v1/users/forget", ApiRequest.HttpMethod.POST);

            // add encodes the email, so a plus or percent in it reaches the server as typed.
            FormBody.Builder builder = new FormBody.Builder();
            //parameters
            builder.add("email", emailField.getText().toString());

            request.setBody(builder.build());

            // The callback only forwards to showResponse, which closes the progress dialog shown
            // just below and picks the dialog to display.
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
            // A failure while building or starting the request is only logged, so the user sees no
            // message.
            e.printStackTrace();
        }
    }

    private void showResponse(ApiResponse response){
        // The spinner is closed before branching, so the success path, the JSON error path and the
        // API error path all end with it hidden.
        if(progressDialog != null){
            progressDialog.dismiss();
        }

        // A successful body must be JSON with the string keys "success" and "message". If either
        // key is missing, getString throws and the generic error is shown instead.
        if(response.isSuccessful()){
            try{
                //show response
                JSONObject object = new JSONObject(response.getBody());

                // Confirming the success dialog finishes this activity, which returns the user to
                // the screen that opened it.
                DialogHelper.showLocalizedSuccess(this, object.getString("success"), object.getString("message"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
            }
            catch (JSONException e){
                e.printStackTrace();
                DialogHelper.showGenericError(this);
            }

        }
        else{
            // The whole response goes to DialogHelper so it can build the error text from it.
            DialogHelper.showApiError(this, response);
        }
    }

    //// LISTENERS

    public void onClick(View view){
        // The ids are tested in separate ifs, so a view matches at most one branch and unknown ids
        // do nothing.
        if(view.getId() == R.id.tvSend){
            submitForm();
        }

        if(view.getId() == R.id.ivBack){
            onBackPressed();
        }
    }

    //// NETWORK

    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try{
                // The broadcast intent is not read. The receiver asks NetworkUtils for the current
                // state, so each connectivity change re-checks the state from scratch.
                if(NetworkUtils.isNetworkAvailable(ForgotPasswordActivity.this)){
                    DialogHelper.dismissCurrent();
                }
                else{
                    DialogHelper.showMessageNoButton(ForgotPasswordActivity.this, getString(R.string.msg_toast_no_internet));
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

        //progress
        progressDialog = new LoadingDialog(this);

        //layout
        setContentView(R.layout.activity_forgot_password);
        emailField = findViewById(R.id.etEmail);

        //rising star
        findViewById(R.id.ivRisingStar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // If no app can handle the view intent, startActivity throws and the empty
                    // catch drops it, so the tap does nothing.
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
        // Registering in onStart and unregistering in onStop limits the offline dialog to the time
        // the screen is visible.
        watchConnectivity();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unwatchConnectivity();
    }
}
