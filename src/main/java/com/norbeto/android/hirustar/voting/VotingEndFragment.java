/*
 * Shows the closing screen of a voting round with a logo link to the portal and one of four
 * background images. The image depends on isVoted and on whether the stored language is "si", and
 * isEligible is only stored through its setter.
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

/**
 * Shows the "Thank" image when isVoted is set and the "Next" image otherwise, in the user's
 * language. setVoted must run before the view is created.
 */
public class VotingEndFragment extends Fragment {

    private App app;

    private MainActivity mainActivity;


    private boolean isEligible;
    private boolean isVoted;

    public void setEligible(boolean isEligible) {
        this.isEligible = isEligible;
    }

    public void setVoted(boolean isVoted) {
        this.isVoted = isVoted;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        // The casts run outside any try, so a host of another activity type throws here.
        mainActivity = (MainActivity) getActivity();
        app = (App) getActivity().getApplication();

        view = inflater.inflate(R.layout.fragment_voting_end, container, false);

        // Opens the fixed portal address; an exception from startActivity is swallowed.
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

        final ImageView backgroundView = view.findViewById(R.id.ivBackground);

        try {
            // Defaults to false, so without setVoted the "Next" image is shown.
            if (!isVoted) {
                // "si" is matched ignoring case; any other language gets the English image.
                if (app.getUserPrefs().getLanguage().equalsIgnoreCase("si")) {
                    ImageLoader.getInstance().displayImage(app.getUserPrefs().getImageNextSi(), backgroundView);
                } else {
                    ImageLoader.getInstance().displayImage(app.getUserPrefs().getImageNextEn(), backgroundView);
                }
            } else {
                // Voted branch: same language choice, picking between the two thank-you images.
                if (app.getUserPrefs().getLanguage().equalsIgnoreCase("si")) {
                    ImageLoader.getInstance().displayImage(app.getUserPrefs().getImageThankSi(), backgroundView);
                } else {
                    ImageLoader.getInstance().displayImage(app.getUserPrefs().getImageThankEn(), backgroundView);
                }
            }

        } catch (Exception e) {
            // A failure, such as a null language, is printed and leaves the background empty; the
            // view is still returned.
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Re-runs onResume when made visible while resumed; onResume only calls super.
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
