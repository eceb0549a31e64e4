/*
 * Shows messages through each MessageNotifier display and finds them in the activity's views or in
 * Robolectric's toast record. The SNACK type and the default for an activity both put a clickable
 * button on screen, while an application context gives a plain Toast. The API error cases check
 * which text is chosen, and that a 422 response shows no action button.
 */
package com.norbeto.android.hirustar.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norbeto.android.api.ApiResponses;
import com.norbeto.android.hirustar.R;
import com.norbeto.android.hirustar.activities.LanguageActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageNotifierTest {

    private final Activity activity = Robolectric.setupActivity(LanguageActivity.class);
    /**
     * An array, so the click lambdas can set it; it is reset between the two button checks.
     */
    private final boolean[] clicked = {false};

    private ArrayList<View> shown(String text) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText matches views whose text contains the string, ignoring case, across
        // the whole window; callers count the matches.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views;
    }

    @Test
    public void snackToastAndPlainToastShowTheMessageAndTheButton() {
        MessageNotifier.create(activity, MessageNotifier.DisplayType.SNACK)
                .showMessage("Snack text", MessageNotifier.Duration.LONG, "Undo", v -> clicked[0] = true);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // snackbar_text and snackbar_action are the Material Snackbar's own view ids.
        assertEquals("Snack text", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        activity.findViewById(R.id.snackbar_action).performClick();
        assertTrue(clicked[0]);

        clicked[0] = false;
        MessageNotifier.create(activity).showMessage("Toast text", MessageNotifier.Duration.SHORT, "Again", v -> clicked[0] = true);
        // The default display adds its view to the activity window, which is why findViewsWithText
        // finds it, unlike a system Toast.
        assertEquals(1, shown("Toast text").size());
        shown("Again").get(0).performClick();
        assertTrue(clicked[0]);

        MessageNotifier.create(RuntimeEnvironment.getApplication()).showShortMessage("Plain text");
        // With an application context the message comes out as a plain Toast, read back through
        // ShadowToast.
        assertEquals("Plain text", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void apiErrorsPickTheirMessageAndDropTheRetryFor422() {
        MessageNotifier notifier = MessageNotifier.create(activity);
        notifier.showApiErrorWithRetry(ApiResponses.network(-10), v -> { });
        // Network code -10 gives the connection error text together with the retry button.
        assertEquals(1, shown(activity.getString(R.string.msg_toast_connection_error)).size());
        assertEquals(1, shown(activity.getString(R.string.retry)).size());

        notifier.showApiError(ApiResponses.http(422, "{\"error\":\"e\",\"message\":\"Name is taken\"}"),
                MessageNotifier.Duration.LONG, "Send again", v -> { });
        assertEquals(1, shown("Name is taken").size());
        // The 422 body's message field is shown as the text, and the Send again button is left
        // out.
        assertEquals(0, shown("Send again").size());
    }
}
