/*
 * Wraps the base context of every activity that extends this class with LocaleHelper before the
 * framework attaches it. On API level 21 and below, when the stored language is "si", it also sets
 * Calligraphy's default to a bundled font and wraps the locale-wrapped context with Calligraphy.
 */
package com.norbeto.android.hirustar.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import com.norbeto.android.hirustar.utils.AppPreferences;
import com.norbeto.android.hirustar.utils.LocaleHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    //Language Changer
    @Override
    protected void attachBaseContext(Context newBase) {
        Context context;

        // The language is read through the raw base context passed in, because this activity's own
        // context is not attached yet.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP && new AppPreferences(newBase).getLanguage().equalsIgnoreCase("si")){
            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                    .setDefaultFontPath("LBhashitaComplexSans.ttf")
                    .build()
            );
            context = CalligraphyContextWrapper.wrap(LocaleHelper.wrapContext(newBase));
        }else {
            context = LocaleHelper.wrapContext(newBase);
        }

        super.attachBaseContext(context);

    }

}
