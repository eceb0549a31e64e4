/*
 * Shows the waiting screen used when the user cannot vote yet: a logo link to the portal and a
 * background chosen by the stored language. Both flags can be set before the view is created, but
 * onCreateView does not read them, so the layout is the same for every flag value.
 */
package com.norbeto.android.hirustar.voting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norbeto.android.hirustar.App;
import com.norbeto.android.hirustar.R;
import com.norbeto.android.hirustar.activities.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VotingWaitFragment extends Fragment {

    private App app;

    private MainActivity mainActivity;


    /**
     * Kept from the setters; only the setters write them.
     */
    private boolean isEligible;
    private boolean isOnBoarded;

    public void setEligible(boolean isEligible) {
        this.isEligible = isEligible;
    }

    public void setOnBoarded(boolean isOnBoarded) {
        this.isOnBoarded = isOnBoarded;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        mainActivity = (MainActivity) getActivity();
        app = (App) getActivity().getApplication();

        view = inflater.inflate(R.layout.fragment_voting_wait, container, false);

        // Opens the fixed portal address with ACTION_VIEW, ignoring any exception.
        view.findViewById(R.id.ivRisingStar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://www.voting-portal.example"));
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });

        // The lookup sits inside the try, so any failure here only prints a trace and leaves the
        // background unset.
        try {
            final ImageView backgroundView = view.findViewById(R.id.ivBackground);
            // A language of "si", matched ignoring case, picks the Sinhala vote-next image; every
            // other value picks the English one.
            if (app.getUserPrefs().getLanguage().equalsIgnoreCase("si")) {
                ImageLoader.getInstance().displayImage(app.getUserPrefs().getImageVoteNextSi(), backgroundView);
            } else {
                ImageLoader.getInstance().displayImage(app.getUserPrefs().getImageVoteNextEn(), backgroundView);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Re-runs onResume when the page becomes visible while already resumed; onResume only calls
     * super.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

}
