package com.norbeto.android.hirustar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norbeto.android.hirustar.activities.LanguageActivity;
import com.norbeto.android.hirustar.activities.MainActivity;
import com.norbeto.android.hirustar.activities.SplashActivity;
import com.norbeto.android.hirustar.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private String launch() {
        App app = (App) RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherOpensLanguagePickerWithoutTokenAndMainScreenWithOne() {
        assertEquals(LanguageActivity.class.getName(), launch());
        new AppPreferences(RuntimeEnvironment.getApplication()).setAuthToken("token");
        assertEquals(MainActivity.class.getName(), launch());
    }
}
