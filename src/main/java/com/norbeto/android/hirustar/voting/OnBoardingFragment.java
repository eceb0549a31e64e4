/*
 * Shows the candidate card with a check-in control and requests onboarding when the user taps it.
 * The caller sets candidate and both flags before the view is created, and onSaveInstanceState
 * writes them into the bundle that onCreateView reads back on recreation. When check-in is not
 * offered, onCreateView hands the flags to MainActivity straight away.
 */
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
 * Shows the candidate with a check-in button. The button appears only when the user is eligible
 * and not yet on board. In every other case MainActivity.showVotingWaitFragment receives both
 * flags.
 */
public class OnBoardingFragment extends Fragment implements View.OnClickListener {

    private App app;

    private MainActivity mainActivity;

    private CircleImageView photoView;
    private TextView numberText;
    private TextView nameText;
    private TextView locationText;
    private TextView checkInButton;


    /**
     * Stored in the saved state with putSerializable, so Record must be serializable.
     */
    private Record candidate;
    private boolean isEligible;
    private boolean isOnBoarded;

    /**
     * Both this setter and the flag setters below must run before onCreateView, which reads their
     * values. A fragment the system recreates gets them back from its saved state instead.
     */
    public void setCandidate(Record candidate) {
        this.candidate = candidate;
    }

    public void setEligible(boolean isEligible) {
        this.isEligible = isEligible;
    }

    public void setOnBoarded(boolean isOnBoarded) {
        this.isOnBoarded = isOnBoarded;
    }

    /**
     * Only the check-in control is handled; any other view passed in is ignored.
     */
    @Override
    public void onClick(View view) {
        // When the user is not eligible a tap does nothing. Offline, the retry calls
        // app.verifyUser instead.
        if (view == checkInButton) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                if (isEligible) {
                    mainActivity.showProgress();
                    // The progress shown above is hidden only on a non-202 code.
                    mainActivity.requestOnboarding(new App.OnboardingListener() {
                        @Override
                        public void onOnboardingCode(int code) {
                            // On 202 the socket manager is asked for the current event 500 ms
                            // later, and the progress stays up.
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
            // Restores the three values under the same keys onSaveInstanceState writes; a fresh
            // fragment has a null bundle and keeps the setter values.
            if (savedInstanceState != null) {
                candidate = (Record) savedInstanceState.getSerializable("candidate");
                isEligible = savedInstanceState.getBoolean("isEligible");
                isOnBoarded = savedInstanceState.getBoolean("isOnBoarded");
            }
            // Any exception in this block is printed, and the view inflated so far is returned.
            app = (App) getActivity().getApplication();
            mainActivity = (MainActivity) getActivity();

            view = inflater.inflate(R.layout.fragment_on_boarding, container, false);

            final ImageView backgroundView = view.findViewById(R.id.ivBackground);

            // A "si" language, ignoring case, picks the Sinhala check-in image and anything else
            // the English one; a failure only leaves the background empty.
            try {
                if (app.getUserPrefs().getLanguage().equalsIgnoreCase("si")) {
                    ImageLoader.getInstance().displayImage(app.getUserPrefs().getImageCheckInSi(), backgroundView);
                } else {
                    ImageLoader.getInstance().displayImage(app.getUserPrefs().getImageCheckInEn(), backgroundView);
                }
            } catch (Exception e) {
            }

            // Opens the fixed portal address in a viewer app; failures are swallowed.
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

            // A null candidate throws here, so the text fields and the button visibility are never
            // set.
            ImageLoader.getInstance().displayImage(candidate.getProfileImage(), photoView);

            numberText.setText(candidate.getIndex() < 10 ? "0" + String.valueOf(candidate.getIndex()) : String.valueOf(candidate.getIndex()));
            nameText.setText(candidate.getName());
            locationText.setText(candidate.getLocation());

            if (isEligible && !isOnBoarded) {
                checkInButton.setVisibility(View.VISIBLE);
            } else {
                checkInButton.setVisibility(View.GONE);
                // This navigation call runs during onCreateView, each time the view is created
                // with these flags.
                mainActivity.showVotingWaitFragment(isEligible, isOnBoarded);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Writes the keys that onCreateView reads back.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("candidate", candidate);
        outState.putBoolean("isEligible", isEligible);
        outState.putBoolean("isOnBoarded", isOnBoarded);
    }

    /**
     * Re-runs onResume when the page becomes visible while resumed; onResume only calls super.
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
