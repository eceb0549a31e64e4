/*
 * Shows short messages to the user as a Snackbar, as a SuperActivityToast with an optional button,
 * or as a plain Toast, chosen by the display type and by whether the context is an Activity. An
 * instance keeps its context and the last snackbar and toast it made, so a new snackbar dismisses
 * the previous one from the same notifier. showApiError turns a response into text: network
 * failures map their error code to a fixed message, and other responses show the "message" field
 * of their JSON body as the server sent it. The API-error, exception and plain-message methods all
 * end in showMessage(Duration, ...), which does the routing.
 */
package com.norbeto.android.hirustar.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norbeto.android.api.ApiResponse;
import com.norbeto.android.hirustar.R;
import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.github.johnpersano.supertoasts.library.utils.PaletteUtils;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;

import org.json.JSONObject;

public class MessageNotifier {

    public enum Duration {
        INDEFINITE,
        LONG,
        SHORT
    }

    public enum DisplayType {
        SNACK,
        TOAST
    }

    /**
     * May be null; several public methods check for that and return without showing anything.
     */
    private Context context;
    private Snackbar snackbar;
    private SuperActivityToast toast;
    private HashMap<String, String> pendingParams = new HashMap<>();
    /**
     * Stays TOAST unless the two-argument constructor or create overload sets it.
     */
    private DisplayType displayType = DisplayType.TOAST;

    private MessageNotifier(Context context) {
        this.context = context;
    }

    public MessageNotifier(Context context, DisplayType displayType) {
        this.context = context;
        this.displayType = displayType;
    }

    public static MessageNotifier create(Context context) {
        return new MessageNotifier(context);
    }

    public static MessageNotifier create(Context context, DisplayType displayType) {
        return new MessageNotifier(context, displayType);
    }

    /**
     * Returns the body's "message" text unchanged, with no localization; a body without it gives
     * the service error string, and a read failure gives the generic one.
     */
    private String getServerMessage(JSONObject jObject) {
        try {
            if (jObject.has("message"))
                return jObject.getString("message");

            return context.getString(R.string.msg_toast_service_error);
        }
        catch (Exception e) { e.printStackTrace();
            return  context.getString(R.string.msg_toast_generic_exception);
        }
    }

    private String parseErrorMessage(String content) {
        try {
            JSONObject jObject = new JSONObject(content);
            return getServerMessage(jObject);
        }
        catch (Exception e) { e.printStackTrace();
            return context.getString(R.string.msg_toast_generic_exception);
        }
    }

    /**
     * Uses the activity's content root as the snackbar anchor; a null activity shows nothing.
     */
    public void showSnackbar(Activity activity, Duration duration, String message, String btnText, View.OnClickListener listener) {
        if (activity == null)
            return;

        try {
            if (snackbar != null)
                snackbar.dismiss();

            View v = activity.findViewById(android.R.id.content);

            showSnackbar(v, duration, message, btnText, listener);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showSnackbar(View v, Duration duration, String message, String btnText, View.OnClickListener listener) {
        try {
            if (snackbar != null)
                snackbar.dismiss();

            // INDEFINITE keeps the snackbar until it is dismissed or replaced; LONG maps to
            // LENGTH_LONG, and any other value, including null, falls to LENGTH_SHORT.
            if (duration == Duration.INDEFINITE)
                snackbar = Snackbar.make(v, message, Snackbar.LENGTH_INDEFINITE);
            else if (duration == Duration.LONG)
                snackbar = Snackbar.make(v, message, Snackbar.LENGTH_LONG);
            else
                snackbar = Snackbar.make(v, message, Snackbar.LENGTH_SHORT);

            // The action is added only for a non-empty label; listener may still be null.
            if (btnText != null && btnText.length() > 0) {
                snackbar.setAction(btnText, listener);
                snackbar.setActionTextColor(Color.WHITE);
            }

            try {
                // Raises the line limit to 5 so longer server messages are not cut short; if the
                // text view is not found, the snackbar is shown with its default limit.
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setMaxLines(5);
            }
            catch (Exception e ) { }

            snackbar.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showApiErrorWithRetry(ApiResponse response, View.OnClickListener listener) {
        if (context == null || response == null)
            return;

        // INDEFINITE, so the retry button stays on screen until the user acts.
        showApiError(response, Duration.INDEFINITE, context.getString(R.string.retry), listener);
    }

    public void showApiError(ApiResponse response, Duration duration, String btnText, View.OnClickListener listener) {
        if (context == null || response == null)
            return;

        try {
            String message = "";

            if (response.isNetworkError()) {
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

                showMessage(duration, message, btnText, listener);
            }
            else {
                message = parseErrorMessage(response.getBody());
                // A 422 response drops the button and listener, so no retry is offered; every
                // other status keeps btnText.
                if (response.getStatusCode() == 422)
                    showMessage(duration, message, "", null);
                else
                    showMessage(duration, message, btnText, listener);
            }
        }
        catch (Exception e) {
            showExceptionToast(e);
        }
    }

    /**
     * A plain toast has no button and only two lengths: SHORT stays short, while LONG and
     * INDEFINITE both become LENGTH_LONG.
     */
    public void showToast(Duration duration, String message) {
        int toastLength = (duration == Duration.SHORT) ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
        Toast.makeText(context, message, toastLength).show();
    }

    /**
     * SNACK with an Activity context shows a snackbar; any other type with an Activity shows a
     * SuperActivityToast; a non-Activity context falls back to a plain Toast, which drops the
     * button and listener. This overload does not check context for null.
     */
    public void showMessage(Duration duration, String message, String btnText, View.OnClickListener listener) {
        if (displayType == DisplayType.SNACK && (context instanceof Activity))
            this.showSnackbar((Activity)context, duration, message, btnText, listener);
        else if (displayType != DisplayType.SNACK && (context instanceof Activity))
            this.showToastWithButton(duration, message, btnText, listener);
        else
            this.showToast(duration, message);
    }

    public void showExceptionToast(Exception e) {
        if (context == null)
            return;

        showMessage(context.getString(R.string.msg_toast_generic_exception), Duration.LONG, "", null);
    }

    public void showExceptionWithRetry(Exception e, View.OnClickListener listener) {
        if (context == null)
            return;

        showMessage(context.getString(R.string.msg_toast_generic_exception), Duration.INDEFINITE, context.getString(R.string.retry), listener);
    }

    public void showShortMessage(String message) {
        if (context == null)
            return;

        this.showMessage(message, Duration.SHORT, "", null);
    }

    /**
     * Same as showMessage(Duration, ...) with the arguments reordered, plus a null-context check
     * and any exception caught and printed.
     */
    public void showMessage(String message, Duration duration, String btnText, final View.OnClickListener listener) {
        if (context == null)
            return;

        try {
            this.showMessage(duration, message, btnText, listener);
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * A non-empty btnText makes a button toast whose button calls listener with the clicked view;
     * otherwise a plain SuperActivityToast is made. Either way the new toast replaces the stored
     * one.
     */
    public void showToastWithButton(Duration duration, String message, String btnText, final View.OnClickListener listener) {
        if (btnText != null && btnText.length() > 0) {
            this.toast = SuperActivityToast.create(this.context, new Style(), SuperActivityToast.TYPE_BUTTON);
            this.toast.setButtonText(btnText);
            this.toast.setButtonTextColor(Color.WHITE);
            this.toast.setOnButtonClickListener(btnText, null, new SuperActivityToast.OnButtonClickListener() {
                @Override
                public void onClick(View view, Parcelable token) {
                    if (listener != null)
                        listener.onClick(view);
                }
            });
        } else {
            this.toast = SuperActivityToast.create(context);
        }

        this.toast.setTouchToDismiss(true);
        this.toast.setText(message);
        // SHORT shows for 2000 ms; LONG and INDEFINITE both show for 4500 ms.
        this.toast.setDuration((duration == Duration.SHORT) ? 2000 : 4500);
        this.toast.setFrame(1);
        this.toast.setColor(PaletteUtils.getSolidColor("424242"));
        this.toast.setTextColor(Color.WHITE);
        this.toast.setAnimations(1);
        this.toast.show();
    }
}
