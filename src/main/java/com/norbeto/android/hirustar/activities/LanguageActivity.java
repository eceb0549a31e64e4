/*
 * Lets the user choose Sinhala or English before the welcome screen. Each choice stores a locale
 * code through LocaleHelper and then opens WelcomeActivity. The context this activity attaches is
 * wrapped by LocaleHelper, and on API 21 and below it is also wrapped for Calligraphy with a
 * default font path configured.
 */
package com.norbeto.android.hirustar.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.norbeto.android.hirustar.R;
import com.norbeto.android.hirustar.utils.LocaleHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LanguageActivity extends AppCompatActivity {

    /**
     * This activity is not finished, so pressing back on the welcome screen returns to the
     * language choice.
     */
    private void openWelcomeScreen(){
        startActivity(new Intent(this, WelcomeActivity.class));
    }

    //// Localization

    @Override
    protected void attachBaseContext(Context newBase) {
        // LOLLIPOP is API 21. On that level and below, the locale-wrapped context is also wrapped
        // by Calligraphy, and the default font is configured after super.attachBaseContext
        // returns.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            super.attachBaseContext(CalligraphyContextWrapper.wrap(LocaleHelper.wrapContext(newBase)));

            //typeface
            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                    .setDefaultFontPath("LBhashitaComplexSans.ttf")
                    .build());
        } else {
            // Newer versions get only the locale wrapper, with no Calligraphy wrapping and no font
            // configuration here.
            super.attachBaseContext(LocaleHelper.wrapContext(newBase));
        }
    }

    //// Click Listeners

    public void onClick(View view){
        if(view.getId() == R.id.tvSinhala){
            // The locale is stored before WelcomeActivity starts, so the new screen attaches its
            // context after the language has already changed.
            LocaleHelper.setLocale(this, "si");
            openWelcomeScreen();
        }

        if(view.getId() == R.id.tvEnglish){
            LocaleHelper.setLocale(this, "en");
            openWelcomeScreen();
        }

        if(view.getId() == R.id.ivBack){
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
    }
}
