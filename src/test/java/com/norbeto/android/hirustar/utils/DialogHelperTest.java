/*
 * Checks that DialogHelper keeps one dialog at a time in its static currentDialog, closing the
 * previous one when a new one opens, and gives each kind its icon and buttons. It also checks how
 * error codes, HTTP bodies and network failure codes become the text shown, read back through
 * Await.dialogMessage.
 */
package com.norbeto.android.hirustar.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.norbeto.android.api.ApiResponses;
import com.norbeto.android.hirustar.Await;
import com.norbeto.android.hirustar.R;
import com.norbeto.android.hirustar.activities.LanguageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    private final Activity activity = Robolectric.setupActivity(LanguageActivity.class);

    private int icon() {
        // Robolectric's shadow gives the resource id the drawable was created from, so it can be
        // compared with R.drawable values.
        return shadowOf(((ImageView) DialogHelper.currentDialog.findViewById(R.id.ivIcon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void oneDialogAtATimeWithItsIconAndTheListenerAfterClosing() {
        final boolean[] closedFirst = {false};
        // The listener records whether the dialog was already hidden, which checks that it runs
        // after dismissal.
        DialogHelper.showLocalizedSuccess(activity, "email_has_sent", "server text", (dialog, which) ->
                closedFirst[0] = !((AlertDialog) dialog).isShowing());
        AlertDialog success = DialogHelper.currentDialog;
        assertEquals(R.drawable.tick, icon());
        // The key email_has_sent is shown as the app's string, not the server text passed beside
        // it.
        assertEquals(activity.getString(R.string.email_has_sent), Await.dialogMessage());
        success.findViewById(R.id.tvOK).performClick();
        assertTrue(closedFirst[0]);

        DialogHelper.showError(activity, "first");
        AlertDialog first = DialogHelper.currentDialog;
        DialogHelper.showMessageNoButton(activity, "second");
        assertFalse(first.isShowing());
        assertEquals(R.drawable.warning, icon());
        assertEquals(View.GONE, DialogHelper.currentDialog.findViewById(R.id.tvOK).getVisibility());
        DialogHelper.dismissCurrent();
        assertFalse(DialogHelper.currentDialog.isShowing());
    }

    @Test
    public void errorCodesAndResponsesMapToTheirMessages() {
        // An upper-case code maps to the string of the same name in lower case; an unknown code
        // falls back to the server text, and a null code to the generic message.
        assertEquals(activity.getString(R.string.user_is_not_local_google), DialogHelper.localizeError(activity, "USER_IS_NOT_LOCAL_GOOGLE", "srv"));
        assertEquals("srv", DialogHelper.localizeError(activity, "something_new", "srv"));
        assertEquals(activity.getString(R.string.msg_toast_generic_exception), DialogHelper.localizeError(activity, null, "srv"));

        // Each 400 body is paired with its expected text: a known error key, an unknown key's own
        // message, JSON with no error field, and a body that is not JSON.
        String[][] cases = {
                {"{\"error\":\"incorrect_credential\",\"message\":\"Wrong\"}", activity.getString(R.string.invalid_password)},
                {"{\"error\":\"other\",\"message\":\"Server says\"}", "Server says"},
                {"{\"status\":\"down\"}", activity.getString(R.string.msg_toast_service_error)},
                {"not json", activity.getString(R.string.msg_toast_generic_exception)},
        };
        // A null activity must be ignored; the test fails if this call throws.
        DialogHelper.showApiError(null, ApiResponses.http(400, cases[0][0]));
        for (String[] c : cases) {
            DialogHelper.showApiError(activity, ApiResponses.http(400, c[0]));
            assertEquals(c[0], c[1], Await.dialogMessage());
        }

        // Codes are paired by index with messages: -4 no internet, -6, -7 and -10 connection
        // error, -1 generic; a null retry listener is accepted.
        int[] codes = {-4, -6, -7, -10, -1};
        int[] messages = {R.string.msg_toast_no_internet, R.string.msg_toast_connection_error, R.string.msg_toast_connection_error,
                R.string.msg_toast_connection_error, R.string.msg_toast_generic_exception};
        for (int i = 0; i < codes.length; i++) {
            DialogHelper.showApiErrorWithRetry(activity, ApiResponses.network(codes[i]), null);
            assertEquals(activity.getString(messages[i]), Await.dialogMessage());
        }
    }
}
