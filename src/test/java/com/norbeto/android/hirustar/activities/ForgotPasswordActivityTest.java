/*
 * Walks ForgotPasswordActivity through its three outcomes against ServerStandIn in one sequence. A
 * malformed email is rejected locally, and an unregistered address waits for the server's refusal.
 * An address registered beforehand through the signup endpoint gets the success message, and that
 * dialog's OK button finishes the screen.
 */
package com.norbeto.android.hirustar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.norbeto.android.hirustar.Await;
import com.norbeto.android.hirustar.R;
import com.norbeto.android.hirustar.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    @Test
    public void knownEmailGetsTheLocalizedSuccessAndOkClosesTheScreen() {
        // Registers the account first with a plus-tagged address, so the later lookup only
        // succeeds if the plus sign reaches the server unchanged.
        ServerStandIn.post("/api/v1/users/signup",
                "{\"name\":\"Forgetful\",\"email\":\"forgot+tag@users.example\",\"password\":\"password1\",\"passwordConfirm\":\"password1\"}");
        ForgotPasswordActivity activity = Robolectric.setupActivity(ForgotPasswordActivity.class);
        EditText email = activity.findViewById(R.id.etEmail);

        email.setText("not-an-email");
        activity.findViewById(R.id.tvSend).performClick();
        // Read at once without polling: local validation shows its dialog synchronously, while the
        // server replies below need Await.until.
        assertEquals(activity.getString(R.string.please_enter_valid_email), Await.dialogMessage());

        email.setText("unknown@users.example");
        activity.findViewById(R.id.tvSend).performClick();
        Await.until(() -> Await.dialogMessage().equals(activity.getString(R.string.user_does_not_exists)));

        email.setText("forgot+tag@users.example");
        activity.findViewById(R.id.tvSend).performClick();
        Await.until(() -> Await.dialogMessage().equals(activity.getString(R.string.email_has_sent)));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOK).performClick();
        assertTrue(activity.isFinishing());
    }
}
