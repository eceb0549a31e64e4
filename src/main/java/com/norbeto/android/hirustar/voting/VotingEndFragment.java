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
 * Shows the "Thank" image when isFinal is set and the "Next" image otherwise, in the user's
 * language. setFinal must run before the view is created.
 */
public class VotingEndFragment extends Fragment {

    private App app;

    private MainActivity mainActivity;


    private boolean hasResult;
    private boolean isFinal;

    public void setHasResult(boolean hasResult) {
        this.hasResult = hasResult;
    }

    public void setFinal(boolean aFinal) {
        isFinal = aFinal;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        mainActivity = (MainActivity) getActivity();
        app = (App) getActivity().getApplication();

        view = inflater.inflate(R.layout.fragment_voting_end, container, false);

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

        final ImageView view1 = view.findViewById(R.id.ivBackground);

        try {
            // Defaults to false, so without setFinal the "Next" image is shown.
            if (!isFinal) {
                if (app.getUserPrefs().getLanguage().equalsIgnoreCase("si")) {
                    ImageLoader.getInstance().displayImage(app.getUserPrefs().getImageNextSi(), view1);
                } else {
                    ImageLoader.getInstance().displayImage(app.getUserPrefs().getImageNextEn(), view1);
                }
            } else {
                // "si" in any case selects Sinhala images. A failure reading the prefs is printed
                // and leaves the layout's background.
                if (app.getUserPrefs().getLanguage().equalsIgnoreCase("si")) {
                    ImageLoader.getInstance().displayImage(app.getUserPrefs().getImageThankSi(), view1);
                } else {
                    ImageLoader.getInstance().displayImage(app.getUserPrefs().getImageThankEn(), view1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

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
        if (!getUserVisibleHint()) {
        }
    }

}
