package com.norbeto.android.hirustar.voting;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norbeto.android.hirustar.App;
import com.norbeto.android.hirustar.R;
import com.norbeto.android.hirustar.activities.MainActivity;
import com.norbeto.android.hirustar.model.Record;
import com.norbeto.android.hirustar.utils.DialogHelper;
import com.norbeto.android.hirustar.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Shows the candidate with a check-in button. The button appears only when voting is open and the
 * user has not voted. In every other case MainActivity.showVerifyFragment receives both flags.
 */
public class OnBoardingFragment extends Fragment implements View.OnClickListener {

    private App app;

    private MainActivity mainActivity;

    private CircleImageView photoView;
    private TextView numberText;
    private TextView nameText;
    private TextView locationText;
    private TextView checkInButton;


    private Record candidate;
    private boolean votingOpen;
    private boolean alreadyVoted;

    /**
     * Both this setter and the flag setters below must run before onCreateView, which reads their
     * values. A fragment the system recreates gets them back from its saved state instead.
     */
    public void setCandidate(Record candidate) {
        this.candidate = candidate;
    }

    public void setVotingOpen(boolean votingOpen) {
        this.votingOpen = votingOpen;
    }

    public void setAlreadyVoted(boolean alreadyVoted) {
        this.alreadyVoted = alreadyVoted;
    }

    @Override
    public void onClick(View view) {
        // When voting is closed a tap does nothing. Offline, the retry calls app.verifyUser
        // instead.
        if (view == checkInButton) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                if (votingOpen) {
                    mainActivity.showProgress();
                    mainActivity.registerItemListener(new App.OnboardingListener() {
                        @Override
                        public void onOnboardingCode(int code) {
                            // On 202 the progress stays shown and the socket refreshes after 500
                            // ms. Any other code hides the progress.
                            if (code == 202) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        app.getSocketManager().requestCurrentEvent();
                                    }
                                }, 500);
                            } else {
                                mainActivity.hideProgress();
                            }
                        }
                    });
                }
            } else {
                DialogHelper.showErrorWithRetry(
                        getActivity(),
                        getString(R.string.msg_toast_no_internet),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                app.verifyUser();
                            }
                        }
                );
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        try {
            if (savedInstanceState != null) {
                candidate = (Record) savedInstanceState.getSerializable("candidate");
                votingOpen = savedInstanceState.getBoolean("votingOpen");
                alreadyVoted = savedInstanceState.getBoolean("alreadyVoted");
            }
            // The host must be a MainActivity whose application is App. Exceptions are printed,
            // and the view built so far is returned.
            app = (App) getActivity().getApplication();
            mainActivity = (MainActivity) getActivity();

            view = inflater.inflate(R.layout.fragment_on_boarding, container, false);

            final ImageView view1 = view.findViewById(R.id.ivBackground);

            try {
                if (app.getUserPrefs().getLanguage().equalsIgnoreCase("si")) {
                    ImageLoader.getInstance().displayImage(app.getUserPrefs().getImageCheckInSi(), view1);
                } else {
                    ImageLoader.getInstance().displayImage(app.getUserPrefs().getImageCheckInEn(), view1);
                }
            } catch (Exception e) {
            }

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

            photoView = view.findViewById(R.id.civPhoto);
            numberText = view.findViewById(R.id.tvNumber);
            nameText = view.findViewById(R.id.tvName);
            locationText = view.findViewById(R.id.tvLocation);

            checkInButton = view.findViewById(R.id.tvCheckIn);
            checkInButton.setOnClickListener(this);

            ImageLoader.getInstance().displayImage(candidate.getExtra(), photoView);

            // Pads single-digit numbers, for example 7 becomes "07".
            numberText.setText(candidate.getStatusCode() < 10 ? "0" + String.valueOf(candidate.getStatusCode()) : String.valueOf(candidate.getStatusCode()));
            nameText.setText(candidate.getValue());
            locationText.setText(candidate.getDescription());

            // The verify screen is requested from inside onCreateView, each time this view is
            // created.
            if (votingOpen && !alreadyVoted) {
                checkInButton.setVisibility(View.VISIBLE);
            } else {
                checkInButton.setVisibility(View.GONE);
                mainActivity.showVerifyFragment(votingOpen, alreadyVoted);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("candidate", candidate);
        outState.putBoolean("votingOpen", votingOpen);
        outState.putBoolean("alreadyVoted", alreadyVoted);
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
