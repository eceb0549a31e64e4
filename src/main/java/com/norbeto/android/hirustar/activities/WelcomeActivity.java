/*
 * Welcome screen that shows the welcome layout and, through onClick, starts login or registration
 * or goes back, with the locale and font wrapping inherited from BaseActivity.
 */
package com.norbeto.android.hirustar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norbeto.android.hirustar.R;

public class WelcomeActivity extends BaseActivity {

    private void openLogin(){
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    private void openRegister(){
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }


    /**
     * Each id is tested separately, so a view with none of these three ids does nothing.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.tvExistingUser) {
            openLogin();
        }

        if (view.getId() == R.id.tvNewUser) {
            openRegister();
        }

        if (view.getId() == R.id.ivBack){
            onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
    }
}
