package com.norbeto.android.hirustar.activities;

import android.content.Intent;
import android.os.Bundle;

import com.norbeto.android.hirustar.utils.AppPreferences;

/**
 * The launcher: a signed-in user (a stored AuthToken) goes to MainActivity, anyone else to the
 * language picker.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean signedIn = new AppPreferences(this).getAuthToken().length() > 0;
        startActivity(new Intent(this, signedIn ? MainActivity.class : LanguageActivity.class));
        finish();
    }
}
