/*
 * Shows the upcoming-vote screen: a background image chosen by the user's language and a logo that
 * opens the portal address. It holds no voting state and needs no setup before its view is
 * created.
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

public class UpcomingFragment extends Fragment {

    private MainActivity mainActivity;
    private App app;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        // Unlike the other fields' setup, these casts are not wrapped in a try, so a host of
        // another activity type throws here.
        mainActivity = (MainActivity) getActivity();
        app = (App) getActivity().getApplication();
        view = inflater.inflate(R.layout.fragment_upcoming, container, false);

        // Opens the fixed portal address with ACTION_VIEW; any exception, such as no handler app,
        // is ignored.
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

        // "si", compared ignoring case, selects the Sinhala main image, and every other value the
        // English one; errors leave the background empty.
        try {
            if (app.getUserPrefs().getLanguage().equalsIgnoreCase("si")) {
                ImageLoader.getInstance().displayImage(app.getUserPrefs().getImageMainSi(), backgroundView);
            } else {
                ImageLoader.getInstance().displayImage(app.getUserPrefs().getImageMainEn(), backgroundView);
            }
        } catch (Exception e) {
        }

        return view;
    }

    /**
     * Re-runs onResume when shown in a pager while already resumed; onResume only calls super.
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
