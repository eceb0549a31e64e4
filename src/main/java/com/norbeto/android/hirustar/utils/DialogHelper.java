/*
 * Shows error and success messages in one custom alert dialog layout, and turns server error codes
 * and API responses into localized text. The show methods funnel into showAlertDialog, which
 * dismisses the dialog held in the static currentDialog before creating a new one, so a new
 * message replaces the one on screen. API responses go through showApiErrorDialog: network
 * failures are mapped from their error code, while other responses have their JSON body read by
 * parseErrorMessage and getErrorMessage, and the code in that body is translated by localizeError.
 * Show methods given a null context return at once.
 */
package com.norbeto.android.hirustar.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norbeto.android.api.ApiResponse;
import com.norbeto.android.hirustar.R;

import org.json.JSONObject;

public class DialogHelper {

    /**
     * Last dialog created by showAlertDialog; shared by all callers and read by dismissCurrent and
     * by the button's click handler.
     */
    static AlertDialog currentDialog;

    /**
     * Maps a server error code, matched ignoring case, to a localized string; an unrecognized code
     * returns serverMessage unchanged. For example "TOKEN_EXPIRED" yields R.string.token_expired,
     * while "unknown_code" with message "Bad input" yields "Bad input". A null errorCode throws
     * inside the try and falls through to the generic message.
     */
    public static String localizeError(Context context, String errorCode, String serverMessage) {
        String message = serverMessage;
        try {
            if (errorCode.equalsIgnoreCase("email_already_exists")) {
                message = context.getString(R.string.email_already_exists);
            }
            else if (errorCode.equalsIgnoreCase("file_size_exceed")) {
                message = context.getString(R.string.file_size_exceed);
            }

            else if (errorCode.equalsIgnoreCase("user_does_not_exists")) {
                message = context.getString(R.string.user_does_not_exists);
            }

            else if (errorCode.equalsIgnoreCase("incorrect_credential")) {
                message = context.getString(R.string.invalid_password);
            }
            else if (errorCode.equalsIgnoreCase("server_error")) {
                message = context.getString(R.string.server_error);
            }
            else if (errorCode.equalsIgnoreCase("token_expired")) {
                message = context.getString(R.string.token_expired);
            }
            else if (errorCode.equalsIgnoreCase("email_has_sent")) {
                message = context.getString(R.string.email_has_sent);
            }
            else if (errorCode.equalsIgnoreCase("password_has_been_updated")) {
                message = context.getString(R.string.password_updated);
            }
            else if (errorCode.equalsIgnoreCase("user_is_not_local_facebook")) {
                message = context.getString(R.string.user_is_not_local_facebook);
            }
            else if (errorCode.equalsIgnoreCase("user_is_not_local_google")) {
                message = context.getString(R.string.user_is_not_local_google);
            }
            else if (errorCode.equalsIgnoreCase("user_is_not_local_twitter")) {
                message = context.getString(R.string.user_is_not_local_twitter);
            }
        }
        catch (Exception e) { e.printStackTrace();
            message = context.getString(R.string.msg_toast_generic_exception);
        }

        return message;
    }

    /**
     * Expects the body to hold both "message" and "error": {"error":"server_error","message":"x"}
     * becomes the localized server_error text. Without "message" the service error text is
     * returned; with "message" but no "error", getString throws and the generic text is returned.
     */
    private static String getErrorMessage(Context context, JSONObject jObject) {
        try {
            if (jObject.has("message")) {
                String errorCode = jObject.getString("error");
                String serverMessage = jObject.getString("message");
                return localizeError(context, errorCode, serverMessage);
            }

            return  context.getString(R.string.msg_toast_service_error);
        }
        catch (Exception e) { e.printStackTrace();
            return  context.getString(R.string.msg_toast_generic_exception);
        }
    }

    /**
     * Any exception from dismissing is ignored, so showAlertDialog can still go on to show the new
     * dialog.
     */
    public static void dismissCurrent() {
        try { if (currentDialog != null)
            currentDialog.dismiss();
        }
        catch (Exception e) { }
    }

    public static void showGenericError(Context context) {
        if (context == null)
            return;

        String message = context.getString(R.string.msg_toast_generic_exception);
        DialogHelper.showAlertDialog(context, false,context.getString(R.string.error), message, context.getString(R.string.ok), null);
    }

    public static void showGenericErrorWithListener(Context context, DialogInterface.OnClickListener listener) {
        if (context == null)
            return;

        String message = context.getString(R.string.msg_toast_generic_exception);
        DialogHelper.showAlertDialog(context, false, context.getString(R.string.error), message, context.getString(R.string.ok), listener);
    }

    /**
     * Uses the OK label and no listener, so pressing the button only closes the dialog.
     */
    public static void showApiError(Context context, ApiResponse response) {
        if (context == null)
            return;

        DialogHelper.showApiErrorDialog(context, response, context.getString(R.string.ok), null);
    }

    /**
     * Same dialog as showApiError, but the button reads Retry and runs listener after the dialog
     * closes.
     */
    public static void showApiErrorWithRetry(Context context, ApiResponse response, DialogInterface.OnClickListener listener) {
        if (context == null || response == null)
            return;

        DialogHelper.showApiErrorDialog(context, response, context.getString(R.string.retry), listener);
    }

    private static void showApiErrorDialog(Context context, ApiResponse response, String btnLabel, DialogInterface.OnClickListener listener) {
        if (context == null || response == null)
            return;

        try {
            String message;
            String title;

            // The message for a network failure comes only from the error code; any failure
            // reading the code falls back to the generic text.
            if (response.isNetworkError()) {
                title = context.getString(R.string.error);
                try {
                    int code = response.getError().getCode();
                    // -4: no network; -6, -10, -7: connection failures
                    if (code == -4)
                        message = context.getString(R.string.msg_toast_no_internet);
                    else if (code == -6 || code == -10 || code == -7)
                        message = context.getString(R.string.msg_toast_connection_error);
                    else
                        message = context.getString(R.string.msg_toast_generic_exception);
                }
                catch (Exception err) {
                    message = context.getString(R.string.msg_toast_generic_exception);
                }
            }
            else {
                // Non-network responses carry a JSON body whose error code is localized; a body
                // that is not JSON gives the generic text.
                message = DialogHelper.parseErrorMessage(context, response.getBody());
                title = context.getString(R.string.error);
            }

            DialogHelper.showAlertDialog(context, false, title, message, btnLabel, listener);
        }
        catch (Exception e) {
            // Any other failure while building the message still shows a generic error rather than
            // nothing.
            DialogHelper.showExceptionError(context, e);
        }
    }

    /**
     * Shows the same generic dialog as showGenericError, whatever the exception is.
     */
    public static void showExceptionError(Context context, Exception e) {
        if (context == null)
            return;

        DialogHelper.showGenericError(context);
    }

    public static void showExceptionErrorWithRetry(Context context, Exception e, DialogInterface.OnClickListener listener) {
        if (context == null)
            return;

        String message = context.getString(R.string.msg_toast_generic_exception);
        DialogHelper.showAlertDialog(context, false, context.getString(R.string.error), message, context.getString(R.string.retry), listener);
    }

    public static void showError(Context context, String message) {
        if (context == null)
            return;

        DialogHelper.showAlertDialog(context, false, context.getString(R.string.error), message, context.getString(R.string.ok), null);
    }

    public static void showErrorWithRetry(Context context, String message, DialogInterface.OnClickListener listener) {
        if (context == null)
            return;

        DialogHelper.showAlertDialog(context, false, context.getString(R.string.error), message, context.getString(R.string.retry), listener);
    }

    /**
     * Shows the tick icon instead of the warning. The code goes through localizeError too, so
     * "email_has_sent" shows R.string.email_has_sent, and an unknown code shows message as given.
     */
    public static void showLocalizedSuccess(Context context, String errorCode, String message, DialogInterface.OnClickListener listener) {
        if (context == null)
            return;

        DialogHelper.showAlertDialog(context, true, "", localizeError(context, errorCode, message) , context.getString(R.string.ok), listener);
    }

    /**
     * Builds the dialog from R.layout.alertdialog and fills its icon, message and button; success
     * picks the tick icon, otherwise the warning icon. The dialog is not cancelable, so back
     * presses and outside touches do not close it; it closes only through its button,
     * dismissCurrent, or being replaced by the next dialog. Failures anywhere in building or
     * showing are swallowed, so the caller gets neither a dialog nor an error.
     */
    public static void showAlertDialog(Context context, boolean success, String title, String message, String btnLabel, DialogInterface.OnClickListener listener) {
        if (context == null)
            return;

        try {
            // The wrapper gives the dialog the light dialog theme regardless of the calling
            // activity's theme.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                    android.R.style.Theme_DeviceDefault_Light_Dialog));
            View customView = LayoutInflater.from(context).inflate(R.layout.alertdialog, null);

            builder.setView(customView);
            builder.setCancelable(false);

            // The previous dialog must be dismissed before currentDialog is overwritten, because
            // after the assignment nothing can reach it.
            DialogHelper.dismissCurrent();

            currentDialog = builder.create();
            // Must be requested before show, which is why it comes right after create.
            currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  //hide header
            // Transparent window background, so only the custom layout's own background is
            // visible.
            currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            ImageView ivIcon = customView.findViewById(R.id.ivIcon);
            if (success)
                ivIcon.setImageResource(R.drawable.tick);
            else
                ivIcon.setImageResource(R.drawable.warning);

            TextView textViewMessage = customView.findViewById(R.id.textViewMessage);
            textViewMessage.setText(message);

            final TextView tvOK = customView.findViewById(R.id.tvOK);
            // A null or empty label hides the button; because the dialog is not cancelable, such a
            // dialog stays until dismissCurrent runs or the next dialog replaces it.
            if (btnLabel != null && btnLabel.length() > 0) {
                tvOK.setText(btnLabel);

                tvOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the dialog first, then calls listener with currentDialog and
                        // which set to 0.
                        currentDialog.dismiss();

                        if (listener != null)
                            listener.onClick(currentDialog, 0);
                    }
                });

                tvOK.setVisibility(View.VISIBLE);
            }
            else {
                tvOK.setVisibility(View.GONE);
            }

            currentDialog.show();
        }
        catch (Exception e) { }
    }

    /**
     * Passes an empty label, so the dialog has no button and can only be closed from code.
     */
    public static void showMessageNoButton(Context context, String msg) {
        if (context == null)
            return;

        DialogHelper.showAlertDialog(context, false, context.getString(R.string.error), msg, "", null);
    }

    public static void showMessageWithButton(Context context, String msg, String btnText, DialogInterface.OnClickListener listener) {
        if (context == null)
            return;

        DialogHelper.showAlertDialog(context, false, context.getString(R.string.error), msg, btnText, listener);
    }

    /**
     * Parse failures, including a null or non-JSON body, return the generic message instead of
     * throwing.
     */
    private static String parseErrorMessage(Context context, String content) {
        try {
            JSONObject jObject = new JSONObject(content);
            return DialogHelper.getErrorMessage(context, jObject);
        }
        catch (Exception e) { e.printStackTrace();
            return context.getString(R.string.msg_toast_generic_exception);
        }
    }

}
