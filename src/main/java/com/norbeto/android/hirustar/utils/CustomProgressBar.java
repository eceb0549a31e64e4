/*
 * A RelativeLayout that fills itself with the custom progress layout and shows its GIF view, so it
 * can serve as a loading indicator whether placed in XML or built in code. All three constructors
 * run the same initView after the superclass constructor.
 */
package com.norbeto.android.hirustar.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.norbeto.android.hirustar.R;

import pl.droidsonroids.gif.GifImageView;

public class CustomProgressBar extends RelativeLayout {

    public CustomProgressBar(Context context) {
        super(context);
        initView();
    }

    public CustomProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the inflated layout to this view and returns this, so
        // findViewById searches the new children.
        final View layout = inflate(getContext(), R.layout.layout_custom_progress_view, this);
        GifImageView pImage = layout.findViewById(R.id.gifImageView);
        pImage.setVisibility(View.VISIBLE);
    }

}
