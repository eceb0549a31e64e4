/*
 * A ProgressDialog that spins with no set end, cannot be cancelled by the user and has a
 * transparent window, so it closes only through dismiss. When created it swaps its content for
 * R.layout.layout_custom_progress_dialog.
 */
package com.norbeto.android.hirustar.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.norbeto.android.hirustar.R;

public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate so that this layout replaces the default progress content.
        setContentView(R.layout.layout_custom_progress_dialog);
    }
}
