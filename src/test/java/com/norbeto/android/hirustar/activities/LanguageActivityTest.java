/*
 * Checks that picking Sinhala in LanguageActivity stores the language code and starts
 * WelcomeActivity, which then renders in Sinhala. It also checks that Welcome's buttons route to
 * login, to registration and back. The started intent is taken from the shadow and passed into a
 * freshly built WelcomeActivity, because Robolectric records launches rather than performing them.
 */
package com.norbeto.android.hirustar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.norbeto.android.hirustar.R;
import com.norbeto.android.hirustar.utils.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    /**
     * Restores the default locale after each test, so a locale the language switch may have set
     * does not leak into later tests' string lookups.
     */
    @After
    public void resetLocale() {
        Locale.setDefault(Locale.US);
    }

    @Test
    public void pickingSinhalaStoresItAndOpensWelcomeInSinhala() {
        LanguageActivity picker = Robolectric.setupActivity(LanguageActivity.class);
        picker.findViewById(R.id.tvSinhala).performClick();

        assertEquals("si", new AppPreferences(picker).getLanguage());
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        // The first configured locale shows that the stored code was applied to the new activity's
        // resources.
        assertEquals("si", welcome.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The literal Sinhala labels confirm the text came from the Sinhala string set rather than
        // the default one.
        assertEquals("පවතින පරිශීලක", ((TextView) welcome.findViewById(R.id.tvExistingUser)).getText().toString());
        assertEquals("නව පරිශීලක", ((TextView) welcome.findViewById(R.id.tvNewUser)).getText().toString());

        welcome.findViewById(R.id.tvExistingUser).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        welcome.findViewById(R.id.tvNewUser).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        welcome.findViewById(R.id.ivBack).performClick();
        assertTrue(welcome.isFinishing());
    }
}
