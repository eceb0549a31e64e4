/*
 * Small working replacement for SuperToasts 2.0 (com.github.johnpersano:supertoasts), which no
 * registry serves at that version. Only the members this app calls.
 */
package com.github.johnpersano.supertoasts.library;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the text, and a button for the button type, at the bottom of the activity's content for
 * the set duration, or until touched when touch-to-dismiss is on.
 */
public class SuperActivityToast {

    public static final int TYPE_STANDARD = 1;
    public static final int TYPE_BUTTON = 2;

    public interface OnButtonClickListener {
        void onClick(View view, Parcelable token);
    }

    private final Activity activity;
    private final Style style;
    private final int type;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String text = "";
    private String buttonText = "";
    private OnButtonClickListener buttonListener;
    private Parcelable buttonToken;
    private boolean touchToDismiss;
    private View view;

    private SuperActivityToast(Context context, Style style, int type) {
        this.activity = (Activity) context;
        this.style = style;
        this.type = type;
    }

    public static SuperActivityToast create(Context context) {
        return new SuperActivityToast(context, new Style(), TYPE_STANDARD);
    }

    public static SuperActivityToast create(Context context, Style style, int type) {
        return new SuperActivityToast(context, style, type);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int color) {
        style.textColor = color;
    }

    public void setColor(int color) {
        style.color = color;
    }

    public void setDuration(int milliseconds) {
        style.duration = milliseconds;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setButtonTextColor(int color) {
        style.buttonTextColor = color;
    }

    /**
     * The tag is ignored here; in SuperToasts it names the listener so a restored toast can get it
     * back after a configuration change.
     */
    public void setOnButtonClickListener(String tag, Parcelable token, OnButtonClickListener listener) {
        this.buttonToken = token;
        this.buttonListener = listener;
    }

    public void setTouchToDismiss(boolean touchToDismiss) {
        this.touchToDismiss = touchToDismiss;
    }

    /**
     * The frame and the animations are the library's looks; this replacement has one of each.
     */
    public void setFrame(int frame) {
    }

    public void setAnimations(int animations) {
    }

    public boolean isShowing() {
        return view != null && view.getParent() != null;
    }

    /**
     * Each call adds its view to the content at once with no animation; SuperToasts queues
     * activity toasts so one shows at a time.
     */
    public void show() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setBackgroundColor(style.color);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = Math.round(12 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView message = new TextView(activity);
        message.setText(text);
        message.setTextColor(style.textColor);
        layout.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        if (type == TYPE_BUTTON) {
            TextView button = new TextView(activity);
            button.setText(buttonText);
            button.setTextColor(style.buttonTextColor);
            button.setPadding(padding, 0, 0, 0);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (buttonListener != null) {
                        buttonListener.onClick(v, buttonToken);
                    }
                }
            });
            layout.addView(button);
        }

        if (touchToDismiss) {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        view = layout;
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, style.duration);
    }

    public void dismiss() {
        if (isShowing()) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
