/*
 * Shows a full-width dialog with a transparent background that offers the camera or the gallery as
 * a photo source. Tapping either option dismisses the dialog and then reports "camera" or
 * "gallery" to the listener set through setListener, while the close icon only dismisses.
 * onCreateView inflates the layout and registers this fragment as the click listener of all three
 * views, and onStart stretches the window to full width.
 */
package com.norbeto.android.hirustar.photochoice;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.norbeto.android.hirustar.R;

public class PhotoChoiceDialog extends DialogFragment implements View.OnClickListener {

    private ImageView closeButton;
    private LinearLayout cameraLayout;
    private LinearLayout galleryLayout;

    /**
     * This may be null. The choice is then just dismissed with no report, so callers set it before
     * the dialog is shown.
     */
    private PhotoChoiceListener listener;

    public void setListener(PhotoChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Views are matched by reference against the fields stored in onCreateView, not by id.
        if(view == cameraLayout){
            dismiss();
            // dismiss runs before the listener, so the caller can start a camera or gallery flow
            // once the dialog is already closing.
            if (listener != null) listener.onPhotoSourceChosen("camera");
        }

        if(view == galleryLayout){
            dismiss();
            if (listener != null) listener.onPhotoSourceChosen("gallery");
        }

        if(view == closeButton){
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Removing the title and clearing the window background leaves only the inflated layout
        // visible.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.dialogfragment_photo_choice,
                container, false);

        cameraLayout = view.findViewById(R.id.layoutCamera);
        cameraLayout.setOnClickListener(this);

        galleryLayout = view.findViewById(R.id.layoutGallery);
        galleryLayout.setOnClickListener(this);

        closeButton = view.findViewById(R.id.imageViewClose);
        closeButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The size is set in onStart, once the dialog exists, giving screen width and content
            // height. The null check covers a fragment with no dialog.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public interface PhotoChoiceListener {
        /**
         * source is exactly "camera" or "gallery", as passed in onClick.
         */
        void onPhotoSourceChosen(String source);
    }
}
